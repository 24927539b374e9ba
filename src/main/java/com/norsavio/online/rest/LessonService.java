/*
 * Retrofit API for lessons. One GET loads a lesson by level and activity, and another loads the
 * exercise scores of a lesson item. Four form POSTs rate a video, answer an exercise, restart an
 * exercise list and finish an item. Every call takes its Authorization header value from the
 * caller and returns the raw body for the caller to parse.
 */
package com.norsavio.online.rest;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LessonService {

        @GET("lesson/view")
        Call<ResponseBody> find(
                @Header("Authorization") String token,
                @Query("level") String level,
                @Query("activity") String activity);

        @GET("lesson/exercise-list-score")
        Call<ResponseBody> exerciseListScore(
                @Header("Authorization") String token,
                @Query("lesson_item_id") String lesson_item_id);

        /**
         * rate is an int, sent as its decimal text in the form body; no range is checked here.
         */
        @FormUrlEncoded
        @POST("lesson/rate-video")
        Call<ResponseBody> rateVideo(
                @Header("Authorization") String token,
                @Field("lesson_item_id") String lesson_item_id,
                @Field("rate") int rate);

        /**
         * All three ids travel as strings in one form body, so exercise_id and answer_id are not
         * checked against each other here.
         */
        @FormUrlEncoded
        @POST("lesson/reply-question")
        Call<ResponseBody> replyQuestion(
                @Header("Authorization") String token,
                @Field("lesson_item_id") String lesson_item_id,
                @Field("exercise_id") String exercise_id,
                @Field("answer_id") String answer_id);

        @FormUrlEncoded
        @POST("lesson/restart-exercise-list")
        Call<ResponseBody> restartExerciseList(
                @Header("Authorization") String token,
                @Field("lesson_item_id") String lesson_item_id);

        @FormUrlEncoded
        @POST("lesson/finish-item")
        Call<ResponseBody> finishItem(
                @Header("Authorization") String token,
                @Field("lesson_item_id") String lesson_item_id);

}
