package com.quabezo.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;
import com.quabezo.JVApplication;
import com.quabezo.R;
import com.quabezo.models.api.captcha.CaptchaSession;
import com.quabezo.ui.activity.MainActivity;
import com.quabezo.ui.activity.SplashActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.util.PreferencesManager;
import host.Launcher;
import session.SessionManager;
import webapi.WebApiServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the job tests share: the home of a returning user, a login, a drawer entry. */
public final class UserSteps {

    private UserSteps() {
    }

    /** The home screen, as the launcher opens it for a user past the first launch. */
    public static MainActivity home(Launcher launcher) {
        PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).putBoolean("FIRST_LAUNCH", false);
        final Activity home = launcher.launch(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertTrue("returning user: " + home, home instanceof MainActivity);
        return (MainActivity) home;
    }

    /** The app already runs (its start-up thread has registered the API handler), as when a list or a link opens an item. */
    public static void appRunning() {
        PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).putBoolean("FIRST_LAUNCH", false);
        JVApplication.initialize(RuntimeEnvironment.getApplication());
    }

    /** Taps the view whose text starts with the given one, as a finger on it would (its clickable parent). */
    public static void tap(View root, String text) {
        View view = Launcher.viewWithText(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Fills the register form shown in the screen (alias, e-mail, password twice, terms ticked) and sends it. */
    public static void sendRegisterForm(Activity screen, String alias, String email, String password) {
        ((EditText) screen.findViewById(R.id.username)).setText(alias);
        ((EditText) screen.findViewById(R.id.email)).setText(email);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        ((EditText) screen.findViewById(R.id.password2)).setText(password);
        ((CompoundButton) screen.findViewById(R.id.checkbox_cgu)).setChecked(true);
        screen.findViewById(R.id.send_button).performClick();
    }

    /**
     * Logs in from the home screen as a logged-out user does: the drawer's profile entry asks to log in
     * first, the login form is filled and sent, and the login screen closes back to the home once done.
     */
    public static void logIn(Launcher launcher, String alias, String password) {
        final Activity modal = openDrawerEntry(launcher, launcher.current(), R.id.my_profile);
        modal.findViewById(R.id.button_login).performClick();
        launcher.settle();
        ((EditText) modal.findViewById(R.id.username)).setText(alias);
        ((EditText) modal.findViewById(R.id.password)).setText(password);
        modal.findViewById(R.id.connect_button).performClick();
        settleUntil(launcher, () -> SessionManager.getInstance().getSession().isLoggedIn() && launcher.current() != modal);
    }

    /** Opens an entry of the home screen's drawer and returns the screen it leads to. */
    public static Activity openDrawerEntry(Launcher launcher, Activity home, int entry) {
        final Activity before = launcher.current();
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(entry, 0);
        settleUntil(launcher, () -> launcher.current() != before);
        return launcher.current();
    }

    /** Answers the captcha dialog as a person would (the image of the asked colour), then confirms it. */
    public static void answerCaptcha(Launcher launcher, WebApiServer server, DialogFragment captcha) throws Exception {
        final Field field = captcha.getClass().getDeclaredField("session");
        field.setAccessible(true);
        settleUntil(launcher, () -> {
            try {
                return field.get(captcha) != null;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        final int answer = server.captchaAnswer(((CaptchaSession) field.get(captcha)).getSessionId());
        final AlertDialog dialog = (AlertDialog) captcha.getDialog();
        ((ViewGroup) ((ViewGroup) dialog.findViewById(R.id.captcha_images)).getChildAt(answer)).getChildAt(0).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The screen shown is recreated, as a rotation does; returns the new activity. */
    public static Activity recreate(Activity shown) {
        final ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(shown), "controller");
        // The new window's first layout needs a frame at once, where the launcher holds frames until its clock runs.
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        controller.recreate();
        ShadowChoreographer.setPaused(true);
        return controller.get();
    }

    /** Settles again while the app still works in the background (a slow disk or server), up to a bound. */
    public static void settleUntil(Launcher launcher, BooleanSupplier done) {
        launcher.settle();
        for (int i = 0; i < 8 && !done.getAsBoolean(); i++) {
            launcher.settle();
        }
    }
}
