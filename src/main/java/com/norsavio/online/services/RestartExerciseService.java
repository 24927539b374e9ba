/*
 * Asks the server to restart the exercise list of one lesson item and saves the returned progress
 * state in Realm. onHandleIntent reads the lesson item id and enqueues the request. The
 * RestartExerciseCall callback parses the reply's "data" object into a LessonItemUser and sets it
 * as that item's state in one transaction. No event is posted and no message is shown on any
 * outcome: failures are only logged or printed. On Android O and above, onCreate runs the service
 * in the foreground with its own notification channel.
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
import com.norsavio.online.models.LessonItem;
import com.norsavio.online.models.LessonItemUser;
import com.norsavio.online.rest.LessonService;
import com.norsavio.online.util.RestUtil;
import com.norsavio.online.util.SessionUtil;

import io.realm.Realm;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class RestartExerciseService extends IntentService
{
	private static final String TAG = "RestartExerciseService";
	
	public static final String ARG_LESSON_ITEM_ID = "lesson_item_id_arg";

	private Call<ResponseBody> call;
	private String itemId;
	
	public RestartExerciseService()
	{
    super("RestartExerciseService");
	}

	@Override
  public void onCreate() {
    super.onCreate();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String NOTIFICATION_CHANNEL_ID = TAG + "_ChannelId";
      String channelName = TAG + "_ChannelId";
      NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
      NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      manager.createNotificationChannel(chan);

      NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
      Notification notification = notificationBuilder.setContentTitle("")
        .setContentText("").setSmallIcon(R.drawable.ic_notifications_white_24dp).build();

      startForeground(IntentServiceJobsIds.RestartExerciseService, notification);
    }
  }

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// A missing extra gives null, which is sent as is.
		itemId = intent.getStringExtra(ARG_LESSON_ITEM_ID);
		Log.d(TAG, "Restart exercise " + itemId);
		
		Retrofit retrofit = RestUtil.getRetrofit(this);
		LessonService service = retrofit.create(LessonService.class);
		call = service.restartExerciseList(SessionUtil.getAuthKey(), itemId);
		// enqueue returns at once, so onHandleIntent finishes before the reply arrives.
		call.enqueue(new RestartExerciseCall());
	}
	
	class RestartExerciseCall implements Callback<ResponseBody>
	{
		/**
		 * Copied when the callback is built, so a later intent cannot change which item receives
		 * this reply's state.
		 */
		private final String itemId = RestartExerciseService.this.itemId;

		@Override
		public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
		{
			Realm realm = Realm.getDefaultInstance();
			try
			{
				if (response.isSuccessful())
				{
					String responseString = response.body().string();
					
					JSONObject json = new JSONObject(responseString);
					
					realm.beginTransaction();
					// Null when no LessonItem has this id. setState then throws, and the catch
					// block cancels the transaction.
					LessonItem lessonItem = realm.where(LessonItem.class).equalTo("id", itemId).findFirst();
					// Creates or updates the LessonItemUser row from "data", keyed by the object's
					// primary key.
					LessonItemUser lap = realm.createOrUpdateObjectFromJson(LessonItemUser.class, json.getJSONObject("data"));
					lessonItem.setState(lap);
					realm.commitTransaction();
					realm.close();
				}
				else
				{
					// A non-2xx status closes Realm without changing anything.
					realm.close();
				}
				
			}
			catch (Exception e)
			{
				if (realm != null && !realm.isClosed())
				{
					// Only a failure after beginTransaction leaves an open transaction. A body
					// that is not JSON throws before one exists.
					if (realm.isInTransaction())
					{
						realm.cancelTransaction();
					}
					realm.close();
				}
				e.printStackTrace();
			}
		}
		
		@Override
		public void onFailure(Call<ResponseBody> call, Throwable t)
		{
			// Only logs. A null or empty message leaves no log line at all.
			if (t != null && !TextUtils.isEmpty(t.getMessage()))
				Log.e(TAG, t.getMessage());
		}
	}
	
}
