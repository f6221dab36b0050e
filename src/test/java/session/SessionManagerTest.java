/*
 * Takes the SessionManager singleton through a login and a logout, reloading the stored profile
 * with UserProfile.load after each step. This checks what was written to storage and not just what
 * is held in memory.
 */
package session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.quabezo.models.api.user.User;
import com.quabezo.models.api.user.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import okhttp3.Cookie;

/** The signed-in profile, with its session cookie, outlives the process; logout drops both. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionManagerTest {

    @Test
    public void loginIsPersistedWithItsCookieAndLogoutClearsIt() {
        Application context = RuntimeEnvironment.getApplication();
        SessionManager session = SessionManager.getInstance();
        // init receives the application context before any profile is read, and getProfile is only
        // called after it.
        session.init(context);
        UserProfile profile = session.getProfile();

        // The cookie expires 3 600 000 ms, one hour, after the current time.
        profile.setCookie(new Cookie.Builder().name("coniunctio").value("abc123").domain("api.service.example")
                .expiresAt(System.currentTimeMillis() + 3_600_000).build());
        // Only setUser is given the context. The load below still finds the cookie set just
        // before, so the test expects this call to persist the user and the cookie together.
        profile.setUser(context, new User(42));

        UserProfile saved = UserProfile.load(context);
        assertTrue(saved.isLoggedIn());
        assertEquals(42, saved.getUser().getId());
        assertEquals("abc123", saved.getCookie().value());

        // Logout is checked twice: in storage, where the profile must no longer be logged in and
        // its cookie must be gone, and on the singleton's in-memory user.
        session.logout(context);

        UserProfile afterLogout = UserProfile.load(context);
        assertFalse(afterLogout.isLoggedIn());
        assertNull(afterLogout.getCookie());
        assertFalse(session.getUser().isLoggedIn());
    }
}
