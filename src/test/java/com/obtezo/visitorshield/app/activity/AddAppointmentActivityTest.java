/*
 * Drives AddAppointmentActivity against a CompanyServer started for each test from a temporary
 * purposes file. It checks the purpose spinner, the form the server receives, the result dialogs,
 * the session gate, drawer and toolbar navigation, logout and the form packer. The helpers run in
 * a fixed order: serve runs before each test and start signs in and waits for the spinner. fill
 * and submit then drive the form, and stop shuts the server after each test.
 */
package com.obtezo.visitorshield.app.activity;

import static com.obtezo.visitorshield.StartApp.awaitMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.TimePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.widget.Spinner;
import android.widget.TextView;

import com.obtezo.visitorshield.R;
import com.obtezo.visitorshield.SessionManager;
import com.obtezo.visitorshield.StartApp;
import com.obtezo.visitorshield.app.adapter.DataPackager;
import com.obtezo.visitorshield.chat.Activity.MainChatActivity;
import com.obtezo.visitorshield.chat.Handlers.AppHandler;
import com.obtezo.visitorshield.chat.Handlers.DatabaseHandler;
import com.obtezo.visitorshield.stubs.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddAppointmentActivityTest {
    /**
     * TemporaryFolder gives each test its own purposes file and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private CompanyServer server;

    @Before
    public void serve() throws Exception {
        Path purposes = folder.newFile("purposes.txt").toPath();
        // Three lines of db=purpose. With the session's db vshield, the spinner should list only
        // Meeting and Interview in file order, while the line for db other is left out.
        Files.write(purposes, "vshield=Meeting\nother=Audit\nvshield=Interview\n".getBytes("UTF-8"));
        server = StartApp.serve(purposes);
    }

    @After
    public void stop() {
        // Runs after every test, including one that already stopped the server, so stop must
        // tolerate a second call.
        server.stop();
    }

    private AddAppointmentActivity start() throws InterruptedException {
        // Sessions go in before the activity is built; otherwise its gate would open
        // InstallationActivity or LoginActivity instead.
        StartApp.signIn(app, server);
        AddAppointmentActivity activity = Robolectric.setupActivity(AddAppointmentActivity.class);
        Spinner purpose = activity.findViewById(R.id.purpose);
        // A non-empty spinner means the purpose list has arrived before the test fills the form.
        awaitMain(() -> purpose.getCount() > 0);
        return activity;
    }

    /**
     * Sets text directly, bypassing pickers, so date and time fields take whatever string the test
     * gives, label included.
     */
    private void fill(AddAppointmentActivity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private String submit(AddAppointmentActivity activity) throws InterruptedException {
        // Remembers the current dialog so the wait below ends only on a dialog shown by this
        // click.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.add_appointment).performClick();
        // The new dialog must also hold an R.id.title view; a dialog without one keeps the wait
        // going.
        awaitMain(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.title) != null);
        // The title names the outcome, such as APPOINTMENT ADDED or CONFLICT, and is what each
        // test compares.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void addsAppointmentThroughServerAndReportsConflict() throws Exception {
        AddAppointmentActivity activity = start();
        Spinner purpose = activity.findViewById(R.id.purpose);
        // Three entries: the placeholder first, then the two vshield purposes in file order.
        assertEquals(3, purpose.getCount());
        assertEquals("Purpose Of Visiting  \u25BC", purpose.getItemAtPosition(0));
        assertEquals("Meeting", purpose.getItemAtPosition(1));
        assertEquals("Interview", purpose.getItemAtPosition(2));

        fill(activity, R.id.name, "Sam Lee");
        fill(activity, R.id.phone, "5550123");
        // Index 2 selects Interview, which the server must then receive as the purpose.
        purpose.setSelection(2);
        assertEquals("APPOINTMENT ADDED", submit(activity));
        assertEquals(1, server.appointments().size());
        Map<String, String> kept = server.appointments().get(0);
        assertEquals("Sam Lee", kept.get("visitor_name"));
        assertEquals("Interview", kept.get("purpose"));
        // visiting is the signed-in user's id 7 from StartApp.signIn, not a typed field.
        assertEquals("7", kept.get("visiting"));
        // db comes from the company session.
        assertEquals("vshield", kept.get("db"));
        // Pressing OK on the success dialog must open AppointmentsActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(AppointmentsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Resending the unchanged form reports CONFLICT and adds nothing to the server's list.
        assertEquals("CONFLICT", submit(activity));
        assertEquals(1, server.appointments().size());

        // The placeholder entry is sent as no purpose.
        fill(activity, R.id.date, "Date: 2099/01/02");
        purpose.setSelection(0);
        // Only the date changed since the conflicting submit, and that is enough for this third
        // one to succeed.
        assertEquals("APPOINTMENT ADDED", submit(activity));
        // The typed date has its label dropped and its slashes turned into dashes before it is
        // sent.
        assertEquals("2099-01-02", server.appointments().get(1).get("date"));
        assertEquals("", server.appointments().get(1).get("purpose"));
    }

    @Test
    public void unreachableServerIsReportedAsFailed() throws Exception {
        AddAppointmentActivity activity = start();
        fill(activity, R.id.name, "Sam Lee");
        fill(activity, R.id.phone, "5550123");
        // A first successful submit shows the server was answering before it is stopped.
        assertEquals("APPOINTMENT ADDED", submit(activity));
        // After stop the next request cannot connect, and the new date rules out a conflict as the
        // cause.
        server.stop();
        fill(activity, R.id.date, "Date: 2099/01/02");
        assertEquals("CONNECTION FAILED", submit(activity));

        // Without a purpose list the form still sends, with no purpose.
        AddAppointmentActivity unlisted = Robolectric.setupActivity(AddAppointmentActivity.class);
        // The sessions from start still stand, so this second activity passes the gate, but with
        // the server stopped its purpose list never arrives.
        fill(unlisted, R.id.name, "Sam Lee");
        fill(unlisted, R.id.phone, "5550123");
        assertEquals("CONNECTION FAILED", submit(unlisted));
        // Zero entries: without a loaded list not even the placeholder is added.
        assertEquals(0, ((Spinner) unlisted.findViewById(R.id.purpose)).getCount());
    }

    @Test
    public void timeFieldOpensPickerUnderOtherLocales() throws Exception {
        AddAppointmentActivity activity = start();
        // A 12-hour value with PM; the picker must open at hour 15, minute 25.
        fill(activity, R.id.time, "Time: 03:25 PM");
        Locale locale = Locale.getDefault();
        // Under Locale.CHINA the default locale no longer matches the English PM text, yet the
        // click must still read it correctly.
        Locale.setDefault(Locale.CHINA);
        try {
            activity.findViewById(R.id.time).performClick();
        } finally {
            // Restored in finally so a failing click does not leak the locale into later tests.
            Locale.setDefault(locale);
        }
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(15, shadowOf(picker).getHourOfDay());
        assertEquals(25, shadowOf(picker).getMinute());
    }

    @Test
    public void invalidFormSendsNothing() throws Exception {
        AddAppointmentActivity activity = start();
        fill(activity, R.id.phone, "5550123");
        // An empty name gives EMPTY FIELD even with a phone filled.
        assertEquals("EMPTY FIELD", submit(activity));
        fill(activity, R.id.name, "Sam Lee");
        // The name is filled now, so the email check, not the empty-field check, is what rejects
        // this form.
        fill(activity, R.id.email, "sam@invalid");
        assertEquals("Email Validation", submit(activity));
        // Neither rejected form reached the server.
        assertTrue(server.appointments().isEmpty());
    }

    @Test
    public void sessionGateSendsToInstallationThenLogin() throws Exception {
        // With no session at all, the gate starts InstallationActivity.
        Robolectric.setupActivity(AddAppointmentActivity.class);
        // Idling runs any start the activity posted before the check reads it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(InstallationActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Company data but no login sends the next activity to LoginActivity; this URL has no path
        // after the port.
        new SessionManager(app).createCompanySession("1", "127.0.0.1:" + server.port(), "KEY", "vshield", null);
        Robolectric.setupActivity(AddAppointmentActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerMenuAndBackOpenTheirScreens() throws Exception {
        AddAppointmentActivity activity = start();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The two arrays are parallel: item i must open screens[i], including this screen's own
        // item.
        int[] items = {R.id.nav_home, R.id.nav_add_appointment, R.id.nav_pending_appointment, R.id.nav_appointment,
                R.id.nav_contact, R.id.nav_chat, R.id.nav_new_meeting, R.id.nav_meetings, R.id.nav_account};
        Class<?>[] screens = {MainActivity.class, AddAppointmentActivity.class, PendingAppointmentActivity.class,
                AppointmentsActivity.class, ContactActivity.class, MainChatActivity.class, NewMeetingActivity.class,
                MeetingActivity.class, AccountActivity.class};
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction returns true only when the item was handled.
            assertTrue(nav.getMenu().performIdentifierAction(items[i], 0));
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Toolbar actions go through the toolbar's own menu, not the drawer.
        toolbar.getMenu().performIdentifierAction(R.id.action_about, 0);
        assertEquals(AboutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Back starts MainActivity rather than only closing this screen.
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutEmptiesChatAndKeepsOnlyCompany() throws Exception {
        AddAppointmentActivity activity = start();
        // This is the app's single DatabaseHandler from AppHandler, so the row inserted here is
        // what logout must wipe.
        DatabaseHandler db = AppHandler.getInstance().getDBHandler();
        ContentValues row = new ContentValues();
        row.put(DatabaseHandler.KEY_MESSAGE_ID, "m1");
        row.put(DatabaseHandler.KEY_MESSAGE, "hello");
        db.getWritableDatabase().insert(DatabaseHandler.TABLE_MESSAGES, null, row);

        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Logout must empty the messages table, drop the login, keep company data, start
        // LoginActivity and finish this activity.
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);

        // queryNumEntries counts the rows left in the table.
        assertEquals(0, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), DatabaseHandler.TABLE_MESSAGES));
        SessionManager session = new SessionManager(app);
        assertFalse(session.isLoggedIn());
        assertNull(session.getUserDetails().get(SessionManager.KEY_NAME));
        assertEquals("vshield", session.getCompanyDetails().get(SessionManager.KEY_DB));
        assertTrue(session.isCompanyAccess());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void packedFormDecodesWhole() throws Exception {
        // The visitor name contains & and =, which would break the split below unless they are
        // encoded.
        String packed = new DataPackager("A & B = C", "Co", "Dev", "1", "a@b.co", "7", "Meet up", "2099-01-02",
                "10:30 AM", "2", "vshield").packAddAppointmentData();
        Map<String, String> form = new HashMap<>();
        for (String pair : packed.split("&")) {
            // Limit 2 keeps everything after the first = as the value.
            String[] nameValue = pair.split("=", 2);
            form.put(nameValue[0], URLDecoder.decode(nameValue[1], "UTF-8"));
        }
        // Eleven names means no pair was cut apart by an unencoded &.
        assertEquals(11, form.size());
        assertEquals("A & B = C", form.get("visitor_name"));
        assertEquals("Meet up", form.get("purpose"));
        assertEquals("10:30 AM", form.get("time"));
    }
}
