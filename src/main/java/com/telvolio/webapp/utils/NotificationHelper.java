/*
 * Shows one download notification and keeps updating it in place. The constructor creates the
 * low-importance "download" channel on Android O and later, and builds one builder.
 * showNotification fills that builder and posts it. updateProgress and showComplete change only a
 * few fields and post it again under the latest notifyId, so showNotification must run first to
 * supply the icon, title and text they reuse.
 */
package com.telvolio.webapp.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * 下载进度通知
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "download";

    private final NotificationManager manager;
    private final NotificationCompat.Builder builder;
    /**
     * Replaced by showNotification, so later updates replace whichever notification that call
     * posted.
     */
    private int notifyId;

    public NotificationHelper(Context context, int notifyId) {
        this.notifyId = notifyId;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
        }
        builder = new NotificationCompat.Builder(context, CHANNEL_ID);
    }

    public void showNotification(PendingIntent intent, int icon, String ticker, String title, String text,
                                 boolean sound, boolean vibrate, boolean lights, int notifyId) {
        this.notifyId = notifyId;
        // Each enabled flag is OR-ed in; for example, sound and lights give DEFAULT_SOUND |
        // DEFAULT_LIGHTS, and all false leaves 0, with no default sound, vibration or lights.
        int defaults = 0;
        if (sound) {
            defaults |= NotificationCompat.DEFAULT_SOUND;
        }
        if (vibrate) {
            defaults |= NotificationCompat.DEFAULT_VIBRATE;
        }
        if (lights) {
            defaults |= NotificationCompat.DEFAULT_LIGHTS;
        }
        // Starts as an ongoing, non-cancellable indeterminate bar; setOnlyAlertOnce keeps the
        // later progress posts from alerting again.
        builder.setContentIntent(intent)
                .setSmallIcon(icon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setDefaults(defaults)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setAutoCancel(false)
                .setProgress(100, 0, true);
        manager.notify(notifyId, builder.build());
    }

    public void updateProgress(int max, int progress, boolean indeterminate) {
        builder.setProgress(max, progress, indeterminate);
        manager.notify(notifyId, builder.build());
    }

    public void showComplete(String text) {
        // Zero max and progress remove the bar, and the notification becomes dismissable and
        // clears itself when tapped.
        builder.setContentText(text)
                .setProgress(0, 0, false)
                .setOngoing(false)
                .setAutoCancel(true);
        manager.notify(notifyId, builder.build());
    }
}
