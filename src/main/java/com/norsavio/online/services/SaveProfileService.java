/*
 * Sends profile changes (first name, last name, gender and birth date) to the server. When the
 * server reports success, it saves the profile from the reply into Realm. onHandleIntent copies
 * the four extras into fields and enqueues UserService.update. The UpdateProfileCall callback
 * checks the HTTP status, then the "success" key. Only then does it write "data.profile" with
 * createOrUpdateObjectFromJson inside one transaction. Every callback path ends with one
 * SaveProfileResultEvent whose flag is true only after that write is committed. On Android O and
 * above, onCreate runs the service in the foreground with its own notification channel.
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
import com.norsavio.online.events.SaveProfileResultEvent;
import com.norsavio.online.models.Profile;
import com.norsavio.online.rest.UserService;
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

public class SaveProfileService extends IntentService
{
	private static final String TAG = "SaveProfileService";
	
	public static final String ARG_FIRSTNAME = "arg_firstname";
	public static final String ARG_LASTNAME = "arg_lastname";
	public static final String ARG_GENDER = "arg_gender";
	public static final String ARG_BIRTHDATE = "arg_birthdate";

	private Call<ResponseBody> call;
	/**
	 * Overwritten by each intent. The callback never reads them, because the request already holds
	 * the values.
	 */
	private String firstname, lastname, gender, birthdate;
	
	public SaveProfileService()
	{
    super("SaveProfileService");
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

      startForeground(IntentServiceJobsIds.SaveProfileService, notification);
    }
  }

	@Override
	protected void onHandleIntent(Intent intent)
	{
	  // Missing extras read as null and are passed to the request unchanged.
	  firstname = intent.getStringExtra(ARG_FIRSTNAME);
		lastname = intent.getStringExtra(ARG_LASTNAME);
		gender = intent.getStringExtra(ARG_GENDER);
		birthdate = intent.getStringExtra(ARG_BIRTHDATE);
		// Logs the first name only, not the other fields.
		Log.d(TAG, "Saving profile " + firstname);
		
		Retrofit retrofit = RestUtil.getRetrofit(this);
		UserService userService = retrofit.create(UserService.class);
		call = userService.update(SessionUtil.getAuthKey(), firstname, lastname, gender, birthdate);
		call.enqueue(new UpdateProfileCall());
	}
	
	class UpdateProfileCall implements Callback<ResponseBody>
	{
		@Override
		public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
		{
			// Stays false unless the profile write commits.
			boolean success = false;
			Realm realm = Realm.getDefaultInstance();
			try
			{
				if (response.isSuccessful())
				{
					String responseString = response.body().string();
					
					JSONObject json = new JSONObject(responseString);
					
					// A 2xx reply whose "success" is false writes nothing and reports false.
					if (json.getBoolean("success"))
					{
						realm.beginTransaction();
						JSONObject data = json.getJSONObject("data");
						JSONObject userJson = data.getJSONObject("profile");
						// Creates or updates the Profile row from the nested "profile" object,
						// keyed by its primary key.
						realm.createOrUpdateObjectFromJson(Profile.class, userJson);
						realm.commitTransaction();
						realm.close();
						// Set only after commit and close succeed, so any earlier exception leaves
						// the event reporting false.
						success = true;
					}
					else
					{
						realm.close();
					}
				}
				else
				{
					realm.close();
				}
				
			}
			catch (Exception e)
			{
				// A missing "data" or "profile" key throws inside the open transaction; cancelling
				// it leaves the stored profile as it was. A body that is not JSON or has no
				// "success" throws before any transaction begins.
				if (realm != null && !realm.isClosed())
				{
					if (realm.isInTransaction())
					{
						realm.cancelTransaction();
					}
					realm.close();
				}
				e.printStackTrace();
			}
			
			// Posted once after the try block, on every onResponse path.
			EventBus.getDefault().post(new SaveProfileResultEvent(success));
		}
		
		@Override
		public void onFailure(Call<ResponseBody> call, Throwable t)
		{
			if (t != null && !TextUtils.isEmpty(t.getMessage()))
				Log.e(TAG, t.getMessage());
			
			// A network failure reports false, just as a server refusal does.
			EventBus.getDefault().post(new SaveProfileResultEvent(false));
		}
	}
	
}
