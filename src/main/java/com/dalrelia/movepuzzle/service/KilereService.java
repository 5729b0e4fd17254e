/*
 * Runs one reminder check per start command, then stops itself. The check reads lastRewardTime
 * from the default shared preferences. On the first run it only stores the current time. Later
 * runs show a notification once at least repeatIntervalHour hours (default 96) have passed, then
 * restart the wait from now. The text comes from the notifyMessage preference, falling back to a
 * string resource.
 */
package com.dalrelia.movepuzzle.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.app.common.notify.NotifyHelper;
import com.dalrelia.movepuzzle.R;

import java.util.Calendar;

public class KilereService extends Service {

	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.i("KilereService", "KilereService onStartCommand()");
		sendRewardNotification(getApplicationContext());
		// stopSelf(startId) stops only if no newer start has arrived, and START_NOT_STICKY keeps
		// the system from restarting the service after it is killed.
		stopSelf(startId);
		
		return START_NOT_STICKY;
	}
	
 	private boolean sendRewardNotification(Context context) {
 		
 		Log.i("KilereService", "SendRewardNotification()");
 		
 		boolean result = true;
        try
        {
            long lastRewardTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("lastRewardTime", 0L);
            long timeInMillis = Calendar.getInstance().getTimeInMillis();

            SharedPreferences.Editor config = PreferenceManager.getDefaultSharedPreferences(this).edit();
            // Zero means no time was ever stored, so the first run starts the clock without
            // notifying.
            if (lastRewardTime == 0L)
                config.putLong("lastRewardTime", timeInMillis).commit();
            else
            {
                // The wait is compared in truncated whole hours: 95 h 59 min counts as 95, below
                // the default 96, so nothing is sent yet.
                int repeatInterval = PreferenceManager.getDefaultSharedPreferences(context).getInt("repeatIntervalHour", 96);
                // 距離上次通知已過的小時數
                if ((timeInMillis - lastRewardTime) / (1000 * (60 * 60)) >= repeatInterval)
                {
                    Log.i("KilereService", "send notification from service");

                    // The time is committed before the notification is built, so a failure below
                    // still starts a new wait.
                    config.putLong("lastRewardTime", timeInMillis);
                    config.commit();

                    String notifyMessage = PreferenceManager.getDefaultSharedPreferences(context).getString("notifyMessage", context.getResources().getString(R.string.happy_notification_text));

                    Log.i("KilereService", "notify, sent from service");

                    NotifyHelper.showNotification(context,
                    		R.drawable.ic_stat_notify,
                            -1,
                            notifyMessage,
                            notifyMessage,
                            context.getResources().getString(R.string.app_name),
                            "",
                            false);

                    result = true;
                }
                else
                {
                    result = false;
                }
            }
        }
        catch (Exception e)
        {
            // Any exception, from preferences or the notification, makes the check report false.
            result = false;
        }
        return result;
    }
}
