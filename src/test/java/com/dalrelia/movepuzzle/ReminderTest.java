/*
 * Checks the reminder chain: a boot broadcast schedules an alarm aimed at AlarmReceiver, the
 * receiver starts KilereService, and the service posts a notification only once lastRewardTime is
 * old enough. The service records a time when none is stored. A stored notifyMessage and
 * repeatIntervalHour override the default text and wait.
 */
package com.dalrelia.movepuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalrelia.movepuzzle.receiver.AlarmReceiver;
import com.dalrelia.movepuzzle.service.KilereService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ReminderTest extends AppTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void remind() {
        // Delivers the alarm's broadcast by hand, checks that it starts KilereService, then runs
        // that service through create and one start command.
        new AlarmReceiver().onReceive(app, new Intent());
        final Intent started = shadowOf(app).getNextStartedService();
        assertEquals(KilereService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(KilereService.class, started).create().startCommand(0, 1);
    }

    private void lastRemindedHoursAgo(int hours) {
        // Backdates the stored time by whole hours; for example, 96 gives the current time minus
        // 345,600,000 ms.
        prefs.edit().putLong("lastRewardTime", System.currentTimeMillis() - hours * 3600000L).commit();
    }

    @Test
    public void bootSchedulesTheAlarmForTheReceiver() {
        // The broadcast is limited to the app's package, and the looper is idled so the receiver
        // has run before the alarm is read.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void alarmNotifiesOnlyAfterTheInterval() {
        // A first run with nothing stored records a time and posts nothing.
        remind();
        assertTrue(prefs.getLong("lastRewardTime", 0) > 0);
        assertEquals(0, shadowOf(notifications).size());

        // 95 hours is not enough and 96 is, so the default wait is over 95 hours and at most 96.
        lastRemindedHoursAgo(95);
        remind();
        assertEquals(0, shadowOf(notifications).size());

        lastRemindedHoursAgo(96);
        remind();
        final Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        // The default notification shows happy_notification_text under the app name.
        assertEquals(app.getString(R.string.happy_notification_text), shadowOf(posted).getContentText());
        assertEquals(app.getString(R.string.app_name), shadowOf(posted).getContentTitle());
    }

    @Test
    public void storedMessageAndIntervalWin() {
        // A stored message and a 2-hour interval replace the defaults, so a two-hour-old time
        // already triggers the notification with that text.
        prefs.edit().putString("notifyMessage", "Come back!").putInt("repeatIntervalHour", 2).commit();
        lastRemindedHoursAgo(2);
        remind();
        assertEquals("Come back!", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
    }
}
