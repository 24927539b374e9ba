/*
 * Retrofit API for account and class-scheduling calls: password reset, login, reading and updating
 * the profile, picture upload, dashboard, upcoming classes, missed classes, repositions and
 * password change. Every call except forgot and login sends the caller's token as the
 * Authorization header. Each returns a Call<ResponseBody> that the caller runs once, through
 * execute or enqueue, and parses itself.
 */
package com.norsavio.online.rest;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface UserService {

        @POST("user/forgot")
        @FormUrlEncoded
        Call<ResponseBody> forgot(@Field("email") String email);

        /**
         * Sends login and password as form fields without an Authorization header; whatever the
         * server returns comes back unparsed.
         */
        @POST("user/login")
        @FormUrlEncoded
        Call<ResponseBody> login(
                @Field("login") String login,
                @Field("password") String password);

        /**
         * The caller builds the multipart part, including its name and media type; this method
         * adds only the header and the path.
         */
        @Multipart
        @POST("user/update-profile-picture")
        Call<ResponseBody> updateProfilePicture(
                @Header("Authorization") String token,
                @Part MultipartBody.Part file);

        @GET("user/find-profile")
        Call<ResponseBody> find(@Header("Authorization") String token);

        /**
         * birthdate and gender go out as whatever strings the caller formats; Retrofit leaves any
         * null field out of the form body.
         */
        @FormUrlEncoded
        @POST("user/update-profile")
        Call<ResponseBody> update(
                @Header("Authorization") String token,
                @Field("name") String name,
                @Field("lastname") String lastname,
                @Field("gender") String gender,
                @Field("birthdate") String birthdate);

        @GET("user/dashboard")
        Call<ResponseBody> dashboard(
                @Header("Authorization") String token);

        @GET("user/get-next-classes")
        Call<ResponseBody> getNextClasses(
                @Header("Authorization") String token);

        @GET("user/get-my-repositions")
        Call<ResponseBody> getMyRepositions(
                @Header("Authorization") String token);

        @GET("user/get-my-pending-missed-classes")
        Call<ResponseBody> getMyPendingMissedClasses(
                @Header("Authorization") String token);

        /**
         * date, comment, schedule_option and activity_id are all plain strings, and their formats
         * are not constrained here.
         */
        @FormUrlEncoded
        @POST("user/schedule-missed-class")
        Call<ResponseBody> scheduleMissedClass(
                @Header("Authorization") String token,
                @Field("date") String date,
                @Field("comment") String comment,
                @Field("schedule_option") String schedule_option,
                @Field("activity_id") String activity_id);

        /**
         * Reschedules an existing missed class by its id, sending only a new schedule_option.
         */
        @FormUrlEncoded
        @POST("user/update-missed-class")
        Call<ResponseBody> updateMissedClass(
                @Header("Authorization") String token,
                @Field("missed_class_id") String missed_class_id,
                @Field("schedule_option") String schedule_option);

        @FormUrlEncoded
        @POST("user/cancel-reposition")
        Call<ResponseBody> cancelReposition(
                @Header("Authorization") String token,
                @Field("activity_id") String activity_id);

        /**
         * This lookup and getRepositionAvailableDates both key on activity_id, passed as a query
         * string.
         */
        @GET("user/get-external-reposition-range-date")
        Call<ResponseBody> getExternalRepositionRangeDate(
                @Header("Authorization") String token,
                @Query("activity_id") String activity_id);

        @GET("user/get-my-internal-reposition-available-dates")
        Call<ResponseBody> getRepositionAvailableDates(
                @Header("Authorization") String token,
                @Query("activity_id") String activity_id);

        /**
         * Shares the user/schedule-reposition path with scheduleRepositionOut. This variant sends
         * a single date, an hour and a classroom_id, while the other sends dates, hour_start,
         * hour_limit and locations; both send type.
         */
        @FormUrlEncoded
        @POST("user/schedule-reposition")
        Call<ResponseBody> scheduleRepositionIn(
                @Header("Authorization") String token,
                @Field("activity_id") String activity_id,
                @Field("type") String type,
                @Field("date") String repositionDate,
                @Field("comment") String comment,
                @Field("hour") String repositionTime,
                @Field("classroom_id") String classroom_id);

        /**
         * Sends the current, new and confirmation passwords as given; nothing here compares
         * new_password with confirm_password.
         */
        @FormUrlEncoded
        @POST("user/change-password")
        Call<ResponseBody> changePassword(
                @Header("Authorization") String token,
                @Field("current_password") String current_password,
                @Field("new_password") String new_password,
                @Field("confirm_password") String confirm_password);

        @FormUrlEncoded
        @POST("user/schedule-reposition")
        Call<ResponseBody> scheduleRepositionOut(
                @Header("Authorization") String token,
                @Field("activity_id") String activity_id,
                @Field("type") String type,
                @Field("dates") String dates,
                @Field("hour_start") String hour_start,
                @Field("hour_limit") String hour_limit,
                @Field("locations") String locations);

}
