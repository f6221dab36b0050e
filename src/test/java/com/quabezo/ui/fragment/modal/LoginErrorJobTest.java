package com.quabezo.ui.fragment.modal;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quabezo.R;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.activity.NotLoggedModalActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import host.HostApplication;
import host.Launcher;
import host.WebApi;
import session.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A wrong password: the refused login asks for a captcha, then shows the webApi.server()'s message; no session. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class LoginErrorJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void wrongPasswordShowsTheServersErrorAndStaysLoggedOut() throws Exception {
        final Launcher launcher = new Launcher();
        final Activity home = UserSteps.home(launcher);
        // The profile needs an account: the app asks to log in first.
        final Activity modal = UserSteps.openDrawerEntry(launcher, home, R.id.my_profile);
        assertTrue("logged out: " + modal, modal instanceof NotLoggedModalActivity);
        modal.findViewById(R.id.button_login).performClick();
        launcher.settle();
        ((EditText) modal.findViewById(R.id.username)).setText("Demo");
        ((EditText) modal.findViewById(R.id.password)).setText("mauvais1");
        modal.findViewById(R.id.connect_button).performClick();
        final Fragment login = ((FragmentActivity) modal).getSupportFragmentManager().findFragmentById(R.id.container);
        UserSteps.settleUntil(launcher, () -> login.getChildFragmentManager().findFragmentByTag("captcha") != null);

        // The first refusal asks for a captcha; the person picks the image asked for.
        final DialogFragment captcha = (DialogFragment) login.getChildFragmentManager().findFragmentByTag("captcha");
        assertNotNull("captcha asked", captcha);
        // Left for the home screen and come back to once its images show, it can still be cancelled
        UserSteps.settleUntil(launcher, () -> captcha.getDialog().findViewById(R.id.content).getVisibility() == View.VISIBLE);
        launcher.leaveAndComeBack();
        assertTrue(((AlertDialog) captcha.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).isEnabled());
        UserSteps.answerCaptcha(launcher, webApi.server(), captcha);
        UserSteps.settleUntil(launcher, () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("Identifiant ou mot de passe incorrect", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertFalse(SessionManager.getInstance().getSession().isLoggedIn());
        assertTrue(launcher.current() instanceof NotLoggedModalActivity);
    }
}
