/*
 * Submits a teacher rating to the server. onHandleIntent reads a rating id and a map from option
 * key to integer value. It copies each entry into a TeacherEvalParam and enqueues
 * TeacherService.rate. On a 2xx reply, the TeacherRateCall callback deletes every RatingTeacher
 * row in one transaction and calls success. success posts a TeacherRatingResponseEvent and shows a
 * confirmation toast. HTTP errors, exceptions and network failures call fail, which only shows a
 * failure toast. On Android O and above, onCreate runs the service in the foreground with its own
 * notification channel.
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
import com.norsavio.online.events.TeacherRatingResponseEvent;
import com.norsavio.online.models.RatingTeacher;
import com.norsavio.online.rest.TeacherService;
import com.norsavio.online.rest.vo.TeacherEvalParam;
import com.norsavio.online.util.RestUtil;
import com.norsavio.online.util.SessionUtil;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class TeacherRateService extends IntentService
{
	private static final String TAG = "TeacherRateService";
	
	public static final String ARG_RATING_ID = "ARG_RATING_ID";
	public static final String ARG_OPTIONS_ID = "ARG_OPTIONS_ID";

	private Call<ResponseBody> call;
	private String itemId;
	private Map<String, Integer> options;

	public TeacherRateService()
	{
    super("TeacherRateService");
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

      startForeground(IntentServiceJobsIds.TeacherRateService, notification);
    }
  }

	@Override
	protected void onHandleIntent(Intent intent)
	{
		itemId = intent.getStringExtra(ARG_RATING_ID);
		// Callers must put a HashMap<String, Integer> under ARG_OPTIONS_ID. If the extra is
		// missing, options is null and the loop below throws before any request is sent.
		options = (HashMap<String, Integer>) intent.getSerializableExtra(ARG_OPTIONS_ID);
		Log.d(TAG, "Rate teacher " + itemId);
		TeacherEvalParam param = new TeacherEvalParam(itemId);
		// Each entry becomes one option on the request; an empty map sends the rating with no
		// options.
		for (Map.Entry<String, Integer> each : options.entrySet()) {
			param.addOption(each.getKey(), each.getValue());
		}

		Retrofit retrofit = RestUtil.getRetrofit(this);
		TeacherService service = retrofit.create(TeacherService.class);
		call = service.rate(SessionUtil.getAuthKey(), param);
		call.enqueue(new TeacherRateCall());
	}
	
	/**
	 * Reads no intent values, so it needs no copies of the service's fields.
	 */
	class TeacherRateCall implements Callback<ResponseBody>
	{
		@Override
		public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
		{
		  Realm realm = Realm.getDefaultInstance();
			try
			{
				if (response.isSuccessful())
				{
					realm.beginTransaction();
          // Clears all RatingTeacher rows, not only the one rated, and only after a 2xx reply.
          realm.delete(RatingTeacher.class);
					realm.commitTransaction();
					realm.close();
					success();
				}
				else
        {
					// The error body is read and its text discarded; only the failure toast
					// follows.
					response.errorBody().string();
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

	/**
	 * Shows a long toast with the application context, since the call returns on the callback's
	 * thread rather than in an activity.
	 */
	public void fail() {
		Toast.makeText(getApplicationContext(), getString(R.string.eval_submitted_fail), Toast.LENGTH_LONG).show();
	}

	/**
	 * Posts the event before showing the toast.
	 */
	public void success() {
		EventBus.getDefault().post(new TeacherRatingResponseEvent());
		Toast.makeText(getApplicationContext(), getString(R.string.eval_submitted), Toast.LENGTH_LONG).show();
	}
	
}
