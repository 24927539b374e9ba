/*
 * Retrofit API that posts a signup form of cpf, email, StudentCard and country, with no
 * Authorization header.
 */
package com.norsavio.online.rest;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SignupService {

        /**
         * Implicitly public static final; signup never fills it in, so callers pass it as country
         * themselves.
         */
        String DEFAULT_COUNTRY = "BR";

        @FormUrlEncoded
        @POST("signup")
        Call<ResponseBody> signup(
                @Field("cpf") String cpf,
                @Field("email") String email,
                @Field("StudentCard") String studentCard,
                @Field("country") String country);

}
