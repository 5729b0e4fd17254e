/*
 * On its broadcast, schedules an alarm through NotifyHelper aimed at AlarmReceiver, which in turn
 * starts KilereService.
 */
package com.dalrelia.movepuzzle.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.app.common.notify.NotifyHelper;

/*
 * BootComplete開機執行AlarmManager
 */
public class BootCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i("BootCompleteReceiver", "onReceive()");

        // The AlarmReceiver class is handed over so the alarm's broadcast reaches that receiver.
        NotifyHelper.startAlarm(context,
                -1,
                AlarmReceiver.class);
	}
}
