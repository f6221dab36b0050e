/*
 * Stores a session cookie for one host on the signed-in profile. It checks that ProfileCookieJar
 * returns the cookie for a request to that host and for no other. The session manager is set up
 * first so the profile exists before the cookie and the user are set on it.
 */
package com.quabezo.api.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quabezo.models.api.user.User;
import com.quabezo.models.api.user.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import session.SessionManager;

/** The signed-in profile's session cookie goes with the API's requests only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProfileCookieJarTest {

    @Test
    public void storedSessionCookieGoesToItsHostOnly() {
        Application context = RuntimeEnvironment.getApplication();
        SessionManager session = SessionManager.getInstance();
        session.init(context);
        UserProfile profile = session.getProfile();
        // The expiry is one hour (3,600,000 ms) ahead, so the cookie is still valid when it is
        // loaded.
        profile.setCookie(new Cookie.Builder().name("coniunctio").value("abc123").domain("api.service.example")
                .expiresAt(System.currentTimeMillis() + 3_600_000).build());
        // Setting a user with id 42 on the profile is part of what the test takes as signed in.
        profile.setUser(context, new User(42));

        ProfileCookieJar jar = new ProfileCookieJar();
        List<Cookie> api = jar.loadForRequest(HttpUrl.get("https://api.service.example/v4/news"));
        assertEquals(1, api.size());
        assertEquals("abc123", api.get(0).value());
        // An image of another host, as the premium download fetches with the same client.
        assertTrue(jar.loadForRequest(HttpUrl.get("https://images.other.example/news-1001.png")).isEmpty());
    }
}
