/*
 * Retrofit API that posts a teacher rating; the TeacherEvalParam is sent as the request body
 * through the Retrofit instance's converter rather than as form fields.
 */
package com.norsavio.online.rest;

import com.norsavio.online.rest.vo.TeacherEvalParam;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface TeacherService {

        @POST("teacher/rate")
        Call<ResponseBody> rate(
                @Header("Authorization") String token,
                @Body TeacherEvalParam params);

}
