/*
 * Sends a password change request and reports the outcome through a SavePasswordResultEvent.
 * onHandleIntent passes the current, new and repeated passwords from the intent to
 * UserService.changePassword and enqueues the call. Nothing is stored locally. The
 * ChangePasswordCall callback sets success from the reply's "success" key. When the server
 * refuses, it also passes the raw response text as the message, so subscribers can show the
 * server's reason. On Android O and above, onCreate runs the service in the foreground with its
 * own notification channel.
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
import com.norsavio.online.events.SavePasswordResultEvent;
import com.norsavio.online.rest.UserService;
import com.norsavio.online.util.RestUtil;
import com.norsavio.online.util.SessionUtil;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class SavePasswordService extends IntentService
{
	private static final String TAG = "SavePasswordService";
	
	public static final String ARG_CURRENT_PASS = "arg_currentPassword";
	public static final String ARG_NEW_PASS = "arg_newPassword";
	public static final String ARG_REPEAT_PASS = "arg_repeatPassword";

	private Call<ResponseBody> call;

	public SavePasswordService()
	{
	  super("SavePasswordService");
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

			startForeground(IntentServiceJobsIds.SavePasswordService, notification);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
	  // The three values are sent unchanged; this method does not compare the new and repeated
	  // passwords.
	  String currentPassword = intent.getStringExtra(ARG_CURRENT_PASS);
		String newPassword = intent.getStringExtra(ARG_NEW_PASS);
		String repeatPassword = intent.getStringExtra(ARG_REPEAT_PASS);
		// Only a fixed text is logged, never the password values.
		Log.d(TAG, "Saving new password");
		
		Retrofit retrofit = RestUtil.getRetrofit(this);
		UserService userService = retrofit.create(UserService.class);
		call = userService.changePassword(SessionUtil.getAuthKey(), currentPassword, newPassword, repeatPassword);
		call.enqueue(new ChangePasswordCall());
	}
	
	class ChangePasswordCall implements Callback<ResponseBody>
	{
		@Override
		public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
		{
		  // Defaults used when parsing fails: the event then carries false and any message set
		  // before the exception.
		  String message = null;
		  boolean success = false;
			try
			{
				if (response.isSuccessful())
				{
					String json = response.body().string();
          // A body without a boolean "success" key throws a JSONException. The catch block leaves
          // success false and message null.
          success = new JSONObject(json).getBoolean("success");
					if (!success)
            message = json;
				}
				else
        {
					// For a non-2xx status, the error body text is the message and success stays
					// false.
					message = response.errorBody().string();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// Posted once after the try block, on every onResponse path, including after an
			// exception.
			EventBus.getDefault().post(new SavePasswordResultEvent(success, message));
		}
		
		@Override
		public void onFailure(Call<ResponseBody> call, Throwable t)
		{
			if (t != null && !TextUtils.isEmpty(t.getMessage()))
				Log.e(TAG, t.getMessage());

			// Network failures always report false with no message.
			EventBus.getDefault().post(new SavePasswordResultEvent(false, null));
		}
	}
	
}
