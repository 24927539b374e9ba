/*
 * Retrofit API with one authenticated GET that returns the student's learning trail as an unparsed
 * response body.
 */
package com.norsavio.online.rest;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

public interface LearningTrailService {

        @GET("learning-trail/student-trail")
        Call<ResponseBody> studentTrail(@Header("Authorization") String token);

}
