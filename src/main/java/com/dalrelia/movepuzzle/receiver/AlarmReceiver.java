/*
 * Handles the alarm broadcast by starting KilereService, which does the actual notification check,
 * so onReceive stays short.
 */
package com.dalrelia.movepuzzle.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dalrelia.movepuzzle.service.KilereService;

/*
 * AlarmManager 定時執行 Receiver
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("AlarmReceiver", "AlarmReceiver onReceive");
		// 開啟service
		Intent serviceIntent = new Intent(context, KilereService.class);
		// Sent with no extras; the service reads everything it needs from preferences.
		context.startService(serviceIntent);
	}
}
