/*
 * Registers one activity that accepts ACTION_SEND of text/plain, opens news item 1001, and drives
 * the share item's ShareActionProvider by hand. The provider fills a submenu with share targets.
 * The test picks the only target and checks the intent Robolectric records as started. The package
 * manager setup comes first, because the submenu must list exactly that one target.
 */
package com.quabezo.ui.fragment.fiche;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.PopupMenu;

import androidx.core.view.MenuItemCompat;

import com.quabezo.R;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.widget.share.ShareActionProvider;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing an article from its menu hands its title and link to the app the reader picks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class ShareJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void shareMenuSendsTitleAndLinkToThePickedApp() throws Exception {
        // A messaging app on the phone takes shared text
        final ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        final ComponentName messages = new ComponentName("org.example.messages", "org.example.messages.ShareActivity");
        packages.addActivityIfNotPresent(messages);
        // The filter matches plain-text sends; the later check that the submenu holds exactly one
        // item relies on this activity being the only match.
        packages.addIntentFilterForActivity(messages, new IntentFilter(Intent.ACTION_SEND, "text/plain"));

        UserSteps.appRunning();
        final Launcher launcher = new Launcher();
        final Activity page = launcher.launch(ArticleJobTest.openIntent(1001, 50, 50));
        ArticleJobTest.waitForText(launcher, page, "Une nouvelle console annoncée");

        final Menu menu = shadowOf(page).getOptionsMenu();
        // The options menu is prepared by hand before the share item's visibility is read.
        page.onPrepareOptionsMenu(menu);
        final MenuItem share = menu.findItem(R.id.share);
        assertTrue(share.isVisible());

        // A PopupMenu supplies a real SubMenu for the provider to fill, since no toolbar overflow
        // is opened in this test.
        final SubMenu targets = new PopupMenu(page, page.getWindow().getDecorView()).getMenu().addSubMenu(share.getTitle());
        ((ShareActionProvider) MenuItemCompat.getActionProvider(share)).onPrepareSubMenu(targets);
        assertEquals(1, targets.size());
        // Selecting the only target starts the send. The started intent is then taken from the
        // application's shadow.
        targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);

        final Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(messages, sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        final String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must hold both the article title and a link path ending in the item id.
        assertTrue(text, text.contains("Une nouvelle console annoncée") && text.contains("/news/1001"));
    }
}
