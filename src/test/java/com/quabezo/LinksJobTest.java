package com.quabezo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.batch.android.Batch;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.activity.BlockActivity;
import com.quabezo.ui.activity.UriHandlerActivity;
import com.quabezo.ui.fragment.homepage.HomeForumFragment;
import com.quabezo.ui.fragment.homepage.list.JVTechHome;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Links and shortcuts, as a tap on a link or a push would open them, land on their screens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class LinksJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    private static Intent link(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(RuntimeEnvironment.getApplication(), UriHandlerActivity.class);
    }

    @Test
    public void eachKindOfLinkLandsOnItsScreen() {
        final Launcher launcher = new Launcher();
        UserSteps.home(launcher);

        // An app link to a home tab
        Activity shown = launcher.launch(link("quabezo://open/hightech"));
        assertEquals(JVTechHome.class, ((FragmentActivity) shown).getSupportFragmentManager().findFragmentById(R.id.main_content).getClass());

        // A launcher shortcut, handed to the home screen
        launcher.launch(link("quabezo://shortcut/forum"));
        assertEquals(HomeForumFragment.class, ((FragmentActivity) shown).getSupportFragmentManager().findFragmentById(R.id.main_content).getClass());

        // A page of the site opens the item
        shown = launcher.launch(link("https://www.quabezo.com/tests/2001"));
        assertTrue("site link: " + shown, shown instanceof BlockActivity);
        assertEquals(2001, ((JVBean.BeanInfo) shown.getIntent().getParcelableExtra("beanInfo")).getId());

        // A link of the app's scheme that it doesn't know
        launcher.launch(link("quabezo://nowhere/unknown"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unable_to_open_link), ShadowToast.getTextOfLatestToast());

        // A push: Batch hands its link to the app's interceptor, which goes through the splash
        Batch.Push.openPush(RuntimeEnvironment.getApplication(), "quabezo://open/preview?code=2002");
        launcher.settle();
        assertTrue("push: " + launcher.current(), launcher.current() instanceof BlockActivity);
        assertEquals(2002, ((JVBean.BeanInfo) launcher.current().getIntent().getParcelableExtra("beanInfo")).getId());
    }
}
