/*
 * Turns a broadcast into a status-bar notification. onReceive reads an id and a message from the
 * intent extras, buildNotification picks a builder by platform level, and the NotificationManager
 * posts the result under that id. The notification that comes back vibrates, plays the bundled
 * alarm sound and clears itself when tapped.
 */
package com.renneza.timelock.pro.android.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.renneza.timelock.pro.android.R;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Devices below Honeycomb take the legacy path. Every other level goes through
     * buildModernNotification, which returns the legacy result as well.
     */
    private Notification buildNotification(Context context, String message) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            return buildLegacyNotification(context, message);
        return buildModernNotification(context, message);
    }

    private Notification buildLegacyNotification(Context context, String message) {
        Notification notification = new Notification(R.drawable.ic_launcher, message, System.currentTimeMillis());
        Intent notificationIntent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, context.getString(R.string.app_name), message, contentIntent);

        notification.defaults |= Notification.DEFAULT_VIBRATE;
        // The sound is an android.resource URI built from the package name and the raw resource
        // id, so it resolves to the audio file packaged inside the app.
        notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alarm);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        return notification;
    }

    private Notification buildModernNotification(Context context, String message) {
        return buildLegacyNotification(context, message);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id extra yields 0. The long is narrowed to int for notify, and a notification
        // posted later under the same int replaces the one still showing.
        long id = intent.getLongExtra("id", 0);
        String msg = intent.getStringExtra("msg");
        Notification notification = buildNotification(context, msg);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify((int) id, notification);
    }

}
