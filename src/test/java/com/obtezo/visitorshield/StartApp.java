/*
 * Starts the app's launcher activity under Robolectric with sessions aimed at a CompanyServer. It
 * prints the toolbar title, drawer header, date, time and purpose entries. serve, signIn and
 * awaitMain are shared with AddAppointmentActivityTest. The server must start before signIn, since
 * the stored company URL embeds its port. Sessions must exist before the activity is built so its
 * session gate lets it stay.
 */
package com.obtezo.visitorshield;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.obtezo.visitorshield.stubs.CompanyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * Starts the app under Robolectric against the company server stand-in and prints the launcher
 * screen. Not a test: run it with mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** The company server stand-in on a free loopback port. */
    public static CompanyServer serve(Path purposes) throws IOException {
        return new CompanyServer(0, purposes);
    }

    /** The sessions an installation and a login would leave, pointing at the server. */
    public static void signIn(Context context, CompanyServer server) {
        SessionManager session = new SessionManager(context);
        // The company URL is host, port and path with no scheme, and the logo argument is null.
        session.createCompanySession("1", "127.0.0.1:" + server.port() + "/v1silver_v2", "PASSKEY", "vshield", null);
        session.createLoginSession("7", "Dana Reed", "dana@example.com", "5550100", "Receptionist", "0", "0");
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void awaitMain(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms make the ten-second cap. The condition is tested first, so a true
        // one returns at once, and a timeout returns quietly, leaving the caller's next assertion
        // to fail.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // Sleeping gives real time to work off the main thread; idle then runs what that work
            // posted to the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CompanyServer server = serve(Paths.get("stubs/purposes.txt"));
        signIn(context, server);
        // The launcher is looked up from the manifest, so the printout follows whichever activity
        // is the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Spinner purpose = activity.findViewById(R.id.purpose);
        // The spinner fills only when the purpose list arrives, so this wait holds the printout
        // until the screen has loaded.
        awaitMain(() -> purpose.getCount() > 0);

        // The drawer header is its own view tree, so its fields are looked up from it.
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        View screen = activity.findViewById(android.R.id.content);
        System.out.println("Screen: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        System.out.println("Nav header: " + text(header, R.id.nav_header_name)
                + ", " + text(header, R.id.nav_header_designation));
        System.out.println(text(screen, R.id.date));
        System.out.println(text(screen, R.id.time));
        for (int i = 0; i < purpose.getCount(); i++) {
            System.out.println("Purpose: " + purpose.getItemAtPosition(i));
        }
        server.stop();
    }

    /**
     * The id must name a TextView inside root, or the cast or getText fails.
     */
    private static CharSequence text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText();
    }
}
