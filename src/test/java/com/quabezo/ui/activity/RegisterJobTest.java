/*
 * Runs a sign-up from start to finish. A first launch of SplashActivity lands on WelcomeActivity,
 * and the register form is sent from there. The test waits until the fake server holds a
 * confirmation hash for the alias and the welcome shows RegisterFinishFragment. It then takes the
 * first URL out of the last mail the server sent and resolves it, as a browsable VIEW intent, to
 * exactly one activity. It launches that activity and waits until the session is logged in as the
 * new alias, with the success text on screen.
 */
package com.quabezo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.quabezo.R;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.fragment.welcome.RegisterFinishFragment;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.HostApplication;
import host.Launcher;
import host.WebApi;
import session.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** An account created from the welcome, then validated from its mail's link, which logs the user in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class RegisterJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void registeredAccountIsValidatedFromTheMailLink() {
        final Launcher launcher = new Launcher();
        final Activity welcome = launcher.launch(new Intent(Intent.ACTION_MAIN)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
        // On a first launch, the splash routes to the welcome rather than to the home.
        assertTrue("first launch: " + welcome, welcome instanceof WelcomeActivity);
        welcome.findViewById(R.id.create_account_button).performClick();
        launcher.settle();
        UserSteps.sendRegisterForm(welcome, "Nouveau", "nouveau@example.org", "Motdepasse1");
        launcher.settle();
        // Both conditions are awaited together, because the server's record and the fragment
        // change may arrive on different settles.
        UserSteps.settleUntil(launcher, () -> webApi.server().confirmationHash("Nouveau") != null
                && ((WelcomeActivity) welcome).getSupportFragmentManager().findFragmentById(R.id.container) instanceof RegisterFinishFragment);
        assertNotNull("registered", webApi.server().confirmationHash("Nouveau"));
        assertTrue(((WelcomeActivity) welcome).getSupportFragmentManager().findFragmentById(R.id.container) instanceof RegisterFinishFragment);

        // The link of the confirmation mail, tapped: the system picks the one activity that takes it
        final Matcher link = Pattern.compile("\\w+://\\S+").matcher(webApi.server().lastMail());
        assertTrue(webApi.server().lastMail(), link.find());
        final Intent tap = new Intent(Intent.ACTION_VIEW, Uri.parse(link.group())).addCategory(Intent.CATEGORY_BROWSABLE);
        final List<ResolveInfo> takers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(tap, PackageManager.MATCH_DEFAULT_ONLY);
        // Exactly one activity must take the link; the link text serves as the failure message, so
        // a mismatch shows what was resolved.
        assertEquals(link.group(), 1, takers.size());
        // The intent is made explicit with the resolved package and class, so the Launcher starts
        // that activity directly.
        final Activity validate = launcher.launch(tap.setClassName(takers.get(0).activityInfo.packageName, takers.get(0).activityInfo.name));
        UserSteps.settleUntil(launcher, () -> SessionManager.getInstance().getSession().isLoggedIn());
        assertTrue(SessionManager.getInstance().getSession().isLoggedIn());
        assertEquals("Nouveau", SessionManager.getInstance().getSession().getUser().getAlias());
        assertTrue(Launcher.visibleTexts(validate).contains(validate.getString(R.string.inscription_success_sub)));
    }
}
