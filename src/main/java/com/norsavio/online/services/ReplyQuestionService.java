/*
 * Sends one answer to an exercise question to the server and saves the graded result in Realm.
 * onHandleIntent reads the lesson item id, exercise id, answer id and a last flag from the intent,
 * then enqueues a Retrofit call and returns. The ReplyQuestionCall callback then stores the
 * Response built from the reply's "data" object on the matching Exercise. When the flag is set, it
 * also marks the lesson item's state completed. Each outcome path posts a CheckExerciseResultEvent
 * on the EventBus, with the error flag set on HTTP errors, exceptions and network failures. On
 * Android O and above, onCreate puts the service in the foreground on its own notification
 * channel.
 */
package com.norsavio.online.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.norsavio.online.IntentServiceJobsIds;
import com.norsavio.online.R;
import com.norsavio.online.events.CheckExerciseResultEvent;
import com.norsavio.online.models.Exercise;
import com.norsavio.online.models.LessonItem;
import com.norsavio.online.models.LessonItemUser;
import com.norsavio.online.rest.LessonService;
import com.norsavio.online.util.RestUtil;
import com.norsavio.online.util.SessionUtil;

import io.realm.Realm;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReplyQuestionService extends IntentService
{
	/**
	 * Used as the log tag and, with a suffix, as both the notification channel id and its name.
	 */
	private static final String TAG = "ReplyQuestionService";
	
	/**
	 * Extra keys that callers put on the starting intent.
	 */
	public static final String ARG_LESSON_ITEM_ID = "lesson_item_id_arg";
	public static final String ARG_EXERCISE_ID = "exercise_id_arg";
	public static final String ARG_ANSWER_ID = "answer_id_arg";
	public static final String ARG_IS_LAST = "is_last_arg";

	private Call<ResponseBody> call;
	/**
	 * Hold the values of the intent being handled only until the callback built for it copies
	 * them.
	 */
	private String itemId, exerciseId, answerId;
	private boolean isLast;
	
	public ReplyQuestionService()
	{
    super("ReplyQuestionService");
	}
  
	@Override
  public void onCreate() {
    super.onCreate();
    // Below Android O, no channel is created and the service never calls startForeground.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String NOTIFICATION_CHANNEL_ID = TAG + "_ChannelId";
      String channelName = TAG + "_ChannelId";
      NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
      NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      manager.createNotificationChannel(chan);

      NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
      Notification notification = notificationBuilder.setContentTitle("")
        .setContentText("").setSmallIcon(R.drawable.ic_notifications_white_24dp).build();

      // The notification id comes from IntentServiceJobsIds, so each service posts its own id.
      startForeground(IntentServiceJobsIds.ReplyQuestionService, notification);
    }

  }

	/**
	 * The request is enqueued and this method returns at once, so the service may be stopped
	 * before the callback runs. The callback takes its own copy of the fields set here when it is
	 * made, so the next intent can't change what an earlier reply links and reports.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		// A missing string extra reads as null. A missing ARG_IS_LAST reads as false, so that
		// reply never marks the item completed.
		itemId = intent.getStringExtra(ARG_LESSON_ITEM_ID);
		exerciseId = intent.getStringExtra(ARG_EXERCISE_ID);
		answerId = intent.getStringExtra(ARG_ANSWER_ID);
		isLast = intent.getBooleanExtra(ARG_IS_LAST, false);
		Log.d(TAG, "Reply Question " + itemId + " " + exerciseId + " " + answerId);
		
		Retrofit retrofit = RestUtil.getRetrofit(this);
		LessonService service = retrofit.create(LessonService.class);
		call = service.replyQuestion(SessionUtil.getAuthKey(), itemId, exerciseId, answerId);
		call.enqueue(new ReplyQuestionCall());
	}
	
	class ReplyQuestionCall implements Callback<ResponseBody>
	{
		/**
		 * Field initializers run when onHandleIntent constructs the callback, so each callback
		 * keeps the ids of its own intent.
		 */
		private final String itemId = ReplyQuestionService.this.itemId;
		private final String exerciseId = ReplyQuestionService.this.exerciseId;
		private final String answerId = ReplyQuestionService.this.answerId;
		private final boolean isLast = ReplyQuestionService.this.isLast;

		@Override
		public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
		{
			boolean isCorrect;
			// The Realm instance is opened on the callback's thread, and each branch below closes
			// it.
			Realm realm = Realm.getDefaultInstance();
			try
			{
				if (response.isSuccessful())
				{
					String responseString = response.body().string();
					
					JSONObject json = new JSONObject(responseString);
					
					realm.beginTransaction();
					// Creates or updates a Response row from the "data" object and returns the
					// managed copy that the exercise links to.
					com.norsavio.online.models.Response r = realm.createOrUpdateObjectFromJson(com.norsavio.online.models.Response.class, json.getJSONObject("data"));
					// If no Exercise has this id, findFirst gives null and the next line throws.
					// The catch block then cancels the write and posts an error event.
					Exercise e = realm.where(Exercise.class).equalTo("id", exerciseId).findFirst();
					e.setCurrent_response(r);
					
					if (isLast)
					{
						LessonItem item = realm.where(LessonItem.class).equalTo("id", itemId).findFirst();
						// An existing state is flagged in place. Otherwise a new LessonItemUser is
						// built and copied into Realm inside the same transaction.
						if (item.getState() != null)
						{
							item.getState().setIs_completed(1);
						}
						else
						{
							LessonItemUser lap = new LessonItemUser();
							// Needs "lesson_item_user_id" in "data" whenever the item has no state
							// yet. Without it a JSONException rolls back the whole write,
							// including the stored response.
							lap.setId(json.getJSONObject("data").getString("lesson_item_user_id"));
							lap.setIs_completed(1);
							item.setState(realm.copyToRealm(lap));
						}
					}
					
					// Read while the transaction is open, because r is a managed object tied to
					// this Realm instance.
					isCorrect = r.isCorrect();
					
					realm.commitTransaction();
					
					realm.close();

					// Last argument false means no error. An unsuccessful HTTP status is posted
					// as an error, as a failure is.
					EventBus.getDefault().post(new CheckExerciseResultEvent(itemId, exerciseId, answerId, isCorrect, false));
				}
				else
				{
					realm.close();
					// A non-2xx status writes nothing and reports the answer as incorrect, with
					// the error flag set.
					EventBus.getDefault().post(new CheckExerciseResultEvent(itemId, exerciseId, answerId, false, true));
				}
				
			}
			catch (Exception e)
			{
				// Reached on parse errors or missing rows. cancelTransaction runs only when the
				// transaction was begun: a failure before beginTransaction has none to cancel.
				if (realm != null && !realm.isClosed())
				{
					if (realm.isInTransaction())
					{
						realm.cancelTransaction();
					}
					realm.close();
				}
				e.printStackTrace();
				EventBus.getDefault().post(new CheckExerciseResultEvent(itemId, exerciseId, answerId, false, true));
			}
		}
		
		@Override
		public void onFailure(Call<ResponseBody> call, Throwable t)
		{
			// Logs the throwable's message, or a fixed text when it is null or empty. The error
			// event is posted either way.
			if (t != null && !TextUtils.isEmpty(t.getMessage()))
				Log.e(TAG, t.getMessage());
			else
				Log.e(TAG, "FAILURE!");
			
			EventBus.getDefault().post(new CheckExerciseResultEvent(itemId, exerciseId, answerId, false, true));
		}
	}
	
}
