/*
 * Sends the app's API and profile hosts to a local port where nothing listens, then checks that
 * the news tab and the games tab each show default_error_text. There is no WebApi rule here, so no
 * server is started.
 */
package com.quabezo.ui.fragment.homepage;

import android.app.Activity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.quabezo.R;
import com.quabezo.ui.UserSteps;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.List;

import host.HostApplication;
import host.Launcher;
import webapi.WebApiServer;

import static org.junit.Assert.assertTrue;

/** With the web API out of reach, the news list and the games summary show their own error states. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, qualifiers = "w360dp-h1600dp")
public class HomeOfflineJobTest {

    @BeforeClass
    public static void pointAppAtNothing() throws Exception {
        final int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Set in @BeforeClass, before the Launcher builds any screen, under the keys WebApiServer
        // declares.
        System.setProperty(WebApiServer.API_HOST_PROPERTY, "http://127.0.0.1:" + port);
        System.setProperty(WebApiServer.PROFILE_HOST_PROPERTY, "http://127.0.0.1:" + port);
    }

    @Test
    public void unreachableServerShowsTheErrorStates() {
        final Launcher launcher = new Launcher();
        final Activity main = UserSteps.home(launcher);
        // The text is read from resources, so the comparison uses whatever the string resolves to
        // in this configuration.
        final String errorText = main.getString(R.string.default_error_text);

        List<String> texts = Launcher.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains(errorText));

        final BottomNavigationView tabs = main.findViewById(R.id.bottom_navigation);
        // The games tab has its own error state, checked after switching and settling.
        tabs.setSelectedItemId(R.id.games);
        launcher.settle();
        texts = Launcher.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains(errorText));
    }
}
