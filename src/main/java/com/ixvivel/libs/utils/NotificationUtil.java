/*
 * Posts, alerts for and removes a single notification under a fixed id, so a new message replaces
 * the previous entry rather than stacking. On API 26 and later the notification goes through a
 * high-importance channel created on each send; earlier systems use the channel-less builder. The
 * sound-and-vibrate path bypasses the notification manager and plays the default notification
 * ringtone and the vibrator directly.
 */
package com.ixvivel.libs.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;

import com.ixvivel.charmmite.R;

/**
 * The new-message notification: post it (opening an intent), alert with sound and vibration only,
 * or remove it.
 */
public class NotificationUtil {

    /**
     * Shared by sendNotity and clear; clear removes only this entry.
     */
    private static final int MESSAGE_NOTIFY_ID = 1001;
    private static final String CHANNEL_ID = "charmmite_messages";

    private final Context context;
    private final NotificationManager manager;

    private NotificationUtil(Context context) {
        this.context = context.getApplicationContext();
        manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationUtil getInstance(Context context) {
        return new NotificationUtil(context);
    }

    /** Posts the message notification with sound and vibration; a tap starts intent. */
    public void sendNotity(Intent intent, String title, String text) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so the extras of the
        // latest intent replace earlier ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Re-creating an existing channel id does not add a duplicate; the system keeps one
            // channel per id.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息",
                    NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.ic_notify)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        manager.notify(MESSAGE_NOTIFY_ID, builder.build());
    }

    /** Plays the notification sound and vibrates, without a notification entry. */
    public void sendNotityOnlySoundAndVibrate() {
        Ringtone ringtone = RingtoneManager.getRingtone(context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        if (ringtone != null) {
            ringtone.play();
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 300 ms whether or not a ringtone was found.
        vibrator.vibrate(300);
    }

    /** Removes the message notification. */
    public void clear() {
        manager.cancel(MESSAGE_NOTIFY_ID);
    }
}
