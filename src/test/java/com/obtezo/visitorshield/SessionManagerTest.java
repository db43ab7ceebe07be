/*
 * Writes company, login and chat-user sessions before each test. Each test then clears one group
 * or runs a start check and reads the result back. It asserts which groups survive and which start
 * screen is launched.
 */
package com.obtezo.visitorshield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.obtezo.visitorshield.app.activity.InstallationActivity;
import com.obtezo.visitorshield.app.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SessionManager session;

    @Before
    public void signIn() {
        session = new SessionManager(app);
        // All three groups exist at test start, so each test shows one group going while the
        // others stay.
        session.createCompanySession("1", "127.0.0.1:8080", "KEY", "vshield", "logo.png");
        session.createLoginSession("7", "Dana", "dana@example.com", "555", "Receptionist", "0", "1");
        session.createChatUserSession("c9", "dana", "dana@chat", "Dana R", "icon", "online", "2026", "0");
    }

    /**
     * Pops the next started intent from the application shadow; it throws NullPointerException
     * when nothing was started, so each call must follow a launch.
     */
    private String nextStarted() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void logoutKeepsOnlyCompanyAndOpensLogin() {
        session.logoutUser();
        // A fresh SessionManager proves the change was stored, not just held by the first
        // instance.
        SessionManager after = new SessionManager(app);
        assertFalse(after.isLoggedIn());
        assertTrue(after.isCompanyAccess());
        assertEquals("127.0.0.1:8080", after.getCompanyDetails().get(SessionManager.KEY_COMPANYURL));
        assertEquals("vshield", after.getCompanyDetails().get(SessionManager.KEY_DB));
        assertNull(after.getUserDetails().get(SessionManager.KEY_ID));
        assertNull(after.getChatUserDetails().get(SessionManager.KEY_CHATUSER));
        // logoutUser itself starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), nextStarted());
    }

    @Test
    public void destroyChatUserKeepsLoginAndCompany() {
        // destroyChatUser returns the chat-user values as they stood before removal.
        HashMap<String, String> chat = session.destroyChatUser();
        assertEquals("c9", chat.get(SessionManager.KEY_CHATUSER));
        SessionManager after = new SessionManager(app);
        assertNull(after.getChatUserDetails().get(SessionManager.KEY_CHATUSER));
        assertTrue(after.isLoggedIn());
        assertEquals("Dana", after.getUserDetails().get(SessionManager.KEY_NAME));
        assertEquals("vshield", after.getCompanyDetails().get(SessionManager.KEY_DB));
    }

    @Test
    public void destroyLoginInfoKeepsCompanyAndChatUser() {
        // Likewise, destroyLoginInfo returns the login values it removed.
        HashMap<String, String> user = session.destroyLoginInfo();
        assertEquals("Dana", user.get(SessionManager.KEY_NAME));
        SessionManager after = new SessionManager(app);
        assertNull(after.getUserDetails().get(SessionManager.KEY_NAME));
        assertEquals("c9", after.getChatUserDetails().get(SessionManager.KEY_CHATUSER));
        assertEquals("vshield", after.getCompanyDetails().get(SessionManager.KEY_DB));
    }

    @Test
    public void checksStartScreensOnlyWhenFlagMissing() {
        // With all groups stored, neither check starts anything, so the started-activity queue
        // stays empty.
        session.checkLogin();
        session.checkCompanyAccess();
        assertNull(shadowOf(app).getNextStartedActivity());

        session.logoutUser();
        // Discards the LoginActivity intent from logoutUser so the next lookup sees only what
        // checkLogin starts.
        nextStarted();
        session.checkLogin();
        assertEquals(LoginActivity.class.getName(), nextStarted());
        // Company data outlives logout, so this check stays quiet.
        session.checkCompanyAccess();
        assertNull(shadowOf(app).getNextStartedActivity());

        SessionManager empty = new SessionManager(app);
        // The package-visible editor clears every key, company ones included, which leaves
        // checkCompanyAccess to start InstallationActivity.
        empty.editor.clear().commit();
        empty.checkCompanyAccess();
        assertEquals(InstallationActivity.class.getName(), nextStarted());
    }
}
