/*
 * Sends the option the user chose for one missed class. When the server accepts it, the service
 * deletes that class from Realm. onHandleIntent reads the missed class id and option value and
 * enqueues UserService.updateMissedClass. The RequestCall callback requires a 2xx reply whose body
 * parses as JSON, then deletes the matching MissedClass row in one transaction. success shows a
 * toast and posts a RefreshDashboardEvent. fail, called on HTTP errors, exceptions and network
 * failures, only shows a failure toast. On Android O and above, onCreate runs the service in the
 * foreground with its own notification channel.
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
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.norsavio.online.IntentServiceJobsIds;
import com.norsavio.online.R;
import com.norsavio.online.events.RefreshDashboardEvent;
import com.norsavio.online.models.MissedClass;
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

public class UpdateMissedClassService extends IntentService
{
	/**
	 * Used for logging only. The notification channel in onCreate is named with a separate
	 * literal.
	 */
	private static final String TAG = "UpdMissedClassService";
	
	public static final String ARG_MISSED_CLASS_ID = "ARG_MISSED_CLASS_ID";
	public static final String ARG_OPTION = "ARG_OPTION";

	private Call<ResponseBody> call;
	private String itemId, optionValue;

	public UpdateMissedClassService() {
    super("UpdMissedClassService");
	}

	@Override
  public void onCreate() {
    super.onCreate();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // The channel id and name come from this literal, not from TAG.
      String NOTIFICATION_CHANNEL_ID = "UpdateMissedClassService_ChannelId";
      String channelName = "UpdateMissedClassService_ChannelId";
      NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
      NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      manager.createNotificationChannel(chan);

      NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
      Notification notification = notificationBuilder.setContentTitle("")
        .setContentText("").setSmallIcon(R.drawable.ic_notifications_white_24dp).build();

      startForeground(IntentServiceJobsIds.UpdateMissedClassService, notification);
    }
  }

	@Override
	protected void onHandleIntent(Intent intent)
	{
		itemId = intent.getStringExtra(ARG_MISSED_CLASS_ID);
		// Both values are sent as read; missing extras give null.
		optionValue = intent.getStringExtra(ARG_OPTION);
		Log.d(TAG, "Updating missed class " + itemId + " " + optionValue);

    Retrofit retrofit = RestUtil.getRetrofit(this);
		UserService userService = retrofit.create(UserService.class);
		call = userService.updateMissedClass(SessionUtil.getAuthKey(), itemId, optionValue);
		call.enqueue(new RequestCall());
	}
	
	class RequestCall implements Callback<ResponseBody>
	{
		/**
		 * Copied when the callback is built, so a later intent cannot change which row this reply
		 * deletes.
		 */
		private final String itemId = UpdateMissedClassService.this.itemId;

		@Override
		public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
		{
      Realm realm = Realm.getDefaultInstance();
      try {
        if (response.isSuccessful()) {
          String json = response.body().string();

          // Parsed only to confirm the body is JSON. Other text throws and takes the fail path, so
          // nothing is deleted.
          new JSONObject(json);

          realm.beginTransaction();
          MissedClass mc = realm.where(MissedClass.class).equalTo("id", itemId).findFirst();
          // A row already missing is not an error: the commit still runs and success is reported.
          if (mc != null)
            mc.deleteFromRealm();

          realm.commitTransaction();
          realm.close();

          // Called only after Realm is closed, so the dashboard refresh sees the committed
          // deletion.
          success();
        }
        else {
          realm.close();
          fail();
        }
      }
      catch (Exception e)
      {
        if (realm != null && !realm.isClosed())
        {
          if (realm.isInTransaction())
          {
            realm.cancelTransaction();
          }
          realm.close();
        }
        e.printStackTrace();
        fail();
      }
		}
		
		@Override
		public void onFailure(Call<ResponseBody> call, Throwable t)
		{
			if (t != null && !TextUtils.isEmpty(t.getMessage()))
				Log.e(TAG, t.getMessage());

			fail();
		}
	}

	public void fail() {
		Toast.makeText(getApplicationContext(), getString(R.string.reposition_submitted_fail), Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows the toast first, then posts the event that asks the dashboard to refresh.
	 */
	public void success() {
		Toast.makeText(getApplicationContext(), getString(R.string.missed_class_not_doing_success), Toast.LENGTH_LONG).show();
		EventBus.getDefault().post(new RefreshDashboardEvent());
	}
}
