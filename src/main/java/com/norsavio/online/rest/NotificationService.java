/*
 * Retrofit API for notifications: list them, mark one as read by id, and register a push token for
 * the device, each sent with the caller's Authorization header.
 */
package com.norsavio.online.rest;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface NotificationService {

        @POST("notification/mark-as-read")
        @FormUrlEncoded
        Call<ResponseBody> markAsRead(
                @Header("Authorization") String token,
                @Field("id") String id);

        /**
         * Wire names differ from parameter names: push_token goes out as token and device as
         * platform, while the Authorization header carries the session token.
         */
        @POST("notification/register-token")
        @FormUrlEncoded
        Call<ResponseBody> registerToken(
                @Header("Authorization") String token,
                @Field("token") String push_token,
                @Field("platform") String device,
                @Field("device_id") String device_id);

        @GET("notification/list")
        Call<ResponseBody> list(@Header("Authorization") String token);

}
