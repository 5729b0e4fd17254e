/*
 * Replacement for the shared reminder helper: a repeating AlarmManager alarm and a plain
 * notification through NotificationManager.
 */
package com.app.common.notify;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public final class NotifyHelper {

    /**
     * Broadcasts to the receiver every intervalHours hours, the first time one interval from now;
     * -1 means every hour. Setting it again replaces the earlier alarm.
     */
    public static void startAlarm(Context context, int intervalHours, Class receiver) {
        final long interval = AlarmManager.INTERVAL_HOUR * (intervalHours == -1 ? 1 : intervalHours);
        final PendingIntent operation = PendingIntent.getBroadcast(context, 0, new Intent(context, receiver),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + interval, interval, operation);
    }

    /**
     * Posts a notification under the given id (-1 means 1). A tap opens the link, or the app when
     * the link is empty.
     */
    public static void showNotification(Context context, int icon, int id, String ticker, String text,
            String title, String link, boolean ongoing) {
        final Intent intent = TextUtils.isEmpty(link)
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        final Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(icon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(ongoing)
                .setAutoCancel(true);
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        }
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id == -1 ? 1 : id, builder.build());
    }
}
