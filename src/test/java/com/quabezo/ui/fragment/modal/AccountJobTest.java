/*
 * Starts the app at SplashActivity as on a first launch, which must land on WelcomeActivity. From
 * there it asks for a password reset, then logs in as Demo. It checks the SessionManager
 * singleton's session, then opens Demo's profile from MainActivity's drawer.
 */
package com.quabezo.ui.fragment.modal;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.quabezo.R;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.activity.MainActivity;
import com.quabezo.ui.activity.ProfileActivity;
import com.quabezo.ui.activity.SplashActivity;
import com.quabezo.ui.activity.WelcomeActivity;
import com.quabezo.ui.fragment.welcome.LoginFragment;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import host.HostApplication;
import host.Launcher;
import host.WebApi;
import session.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Logging in from the first launch's welcome, then the user's own profile, against the stand-in web API. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class AccountJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void welcomeLoginOpensHomeLoggedInThenTheProfile() {
        final Launcher launcher = new Launcher();
        // An ACTION_MAIN intent aimed at SplashActivity, as the launcher icon sends.
        final Activity welcome = launcher.launch(new Intent(Intent.ACTION_MAIN)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertTrue("first launch: " + welcome, welcome instanceof WelcomeActivity);
        // The login button brings up the login form, which contains the forgotten-password link
        // used next.
        welcome.findViewById(R.id.login_button).performClick();
        launcher.settle();

        // Forgotten password: the reset is asked for, then the login form is back
        welcome.findViewById(R.id.forgotten_pass).performClick();
        launcher.settle();
        ((EditText) welcome.findViewById(R.id.username)).setText("Demo");
        welcome.findViewById(R.id.connect_button).performClick();
        // Settling repeats until a toast exists, instead of relying on one settle being enough for
        // the answer to arrive.
        UserSteps.settleUntil(launcher, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(welcome.getString(R.string.reinit_toast), String.valueOf(ShadowToast.getTextOfLatestToast()));
        // Once the reset is done, the container holds a LoginFragment again, so the same fields
        // take the real login.
        assertTrue(((FragmentActivity) welcome).getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);

        ((EditText) welcome.findViewById(R.id.username)).setText("Demo");
        ((EditText) welcome.findViewById(R.id.password)).setText("demo1234");
        welcome.findViewById(R.id.connect_button).performClick();
        // Waits until the current activity is MainActivity, which happens only after the login
        // succeeds.
        UserSteps.settleUntil(launcher, () -> launcher.current() instanceof MainActivity);

        assertTrue("after login: " + launcher.current(), launcher.current() instanceof MainActivity);
        // The session comes from the SessionManager singleton, so these checks read the state the
        // login left behind.
        assertTrue(SessionManager.getInstance().getSession().isLoggedIn());
        assertEquals("Demo", SessionManager.getInstance().getSession().getUser().getAlias());
        assertEquals("coniunctio", SessionManager.getInstance().getSession().getCookie().name());

        // The drawer is opened from whatever activity is current, which the checks above show to
        // be MainActivity.
        final Activity profile = UserSteps.openDrawerEntry(launcher, launcher.current(), R.id.my_profile);
        assertTrue("profile: " + profile, profile instanceof ProfileActivity);
        assertTrue(Launcher.visibleTexts(profile).contains("Compte de démonstration."));
    }
}
