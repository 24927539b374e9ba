/*
 * Retrofit API for the daily section: an intro and a per-level video list, each passing the
 * caller's token as the Authorization header.
 */
package com.norsavio.online.rest;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface DailyService {

        @GET("daily/intro")
        Call<ResponseBody> intro(
                @Header("Authorization") String token);

        @GET("daily/videos")
        Call<ResponseBody> videos(
                @Header("Authorization") String token,
                @Query("level") String level);

        /**
         * Overload that adds first and last as query strings; Retrofit leaves out any query
         * parameter whose value is null.
         */
        @GET("daily/videos")
        Call<ResponseBody> videos(
                @Header("Authorization") String token,
                @Query("level") String level,
                @Query("first") String first,
                @Query("last") String last);

}
