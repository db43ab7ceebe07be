/*
 * Handles a broadcast by posting a single reminder notification that plays the default
 * notification sound and vibrates. Tapping it opens AppointmentsActivity and dismisses the
 * notification.
 */
package com.obtezo.visitorshield;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.obtezo.visitorshield.app.activity.AppointmentsActivity;

public class DailyReminderNotification extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent(context, AppointmentsActivity.class);
        // If AppointmentsActivity is already in the task, the activities above it are finished
        // rather than a new copy being stacked on top.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent only once, so the tap action fires at
        // most one time.
        PendingIntent pintent = PendingIntent.getActivity(context, 0, i,PendingIntent.FLAG_ONE_SHOT);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The vibration array alternates off and on times in milliseconds: wait 1000, vibrate
        // 1000, wait 1000, vibrate 1000, wait 1000.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setContentTitle("VShield")
                .setContentText("Today, you have an appointment.")
                .setTicker("Alert New Message")
                .setSound(alarmSound)
                .setVibrate(new long[] { 1000, 1000, 1000,
                        1000, 1000 })
                .setSmallIcon(R.drawable.logo)
                .setContentIntent(pintent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification this app is showing is removed before the new one is posted under id
        // 0, so right afterwards the reminder is the app's only notification.
        manager.cancelAll();
        manager.notify(0, notification.build());
    }

}
