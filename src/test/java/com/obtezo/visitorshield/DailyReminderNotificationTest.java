/*
 * Sends the DailyReminderNotification broadcast and checks the single notification left. It must
 * carry the VShield title and the appointment text, and its content intent must aim at
 * AppointmentsActivity.
 */
package com.obtezo.visitorshield;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obtezo.visitorshield.app.activity.AppointmentsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DailyReminderNotificationTest {

    @Test
    public void broadcastPostsOnlyTheReminder() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // An unrelated notification under id 5 goes up first; afterwards only one remains, so the
        // reminder must replace or clear it rather than sit beside it.
        manager.notify(5, new Notification.Builder(app).setContentTitle("older").setSmallIcon(R.drawable.logo).build());

        app.sendBroadcast(new Intent(app, DailyReminderNotification.class));
        // Idling the main looper delivers the broadcast before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        // With exactly one left, index 0 is the reminder.
        Notification reminder = shadowOf(manager).getNotification(0);
        assertEquals("VShield", reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Today, you have an appointment.", reminder.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(AppointmentsActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
