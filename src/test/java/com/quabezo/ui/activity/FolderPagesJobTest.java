/*
 * Opens a folder item in BlockActivity, finds its visible WebView and hands the web view client a
 * preview link, as a tap on a link in the page would. It then expects a FixedPagerActivity holding
 * the folder's two pages and opened on the linked second page, and that turning back to page 0
 * shows the first page. The helper shows polls the visible texts and lets the Launcher settle
 * between checks. The helper shownWebView walks the view tree depth first and skips anything that
 * is not visible.
 */
package com.quabezo.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.quabezo.R;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.ui.UserSteps;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A folder's link to one of its pages opens the pager over all its pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class FolderPagesJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    /**
     * Runs up to 20 rounds, each checking the visible texts and then settling the launcher once;
     * it returns false if the text never appears, and the caller's assertion then fails.
     */
    private static boolean shows(Launcher launcher, Activity activity, String text) {
        for (int i = 0; i < 20; i++) {
            if (Launcher.visibleTexts(activity).contains(text)) {
                return true;
            }
            launcher.settle();
        }
        return false;
    }

    private static WebView shownWebView(View view) {
        // A view that is not VISIBLE hides its whole subtree, so a hidden WebView, or one inside a
        // hidden group, is never returned.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched depth first in child order, so the first visible WebView found
            // is the one returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final WebView found = shownWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void folderLinkOpensItsPagesInAPager() {
        UserSteps.appRunning();
        final Launcher launcher = new Launcher();
        // The item to load is passed as a BeanInfo under the "beanInfo" extra; the folder title
        // checked next shows that the right item loaded.
        final Activity folder = launcher.launch(new Intent(RuntimeEnvironment.getApplication(), BlockActivity.class)
                .putExtra("beanInfo", new JVBean.BeanInfo(2004, 51, 53)));
        assertTrue(shows(launcher, folder, "Dossier : les jeux de l'année"));

        // The reader taps the folder's link to its second page
        final WebView content = shownWebView(folder.getWindow().getDecorView());
        assertNotNull(content);
        // Calling shouldOverrideUrlLoading on the client that the activity installed on the
        // WebView stands in for the reader's tap; the shadow exposes that client.
        shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, "quabezo://open/preview?code=2002");
        launcher.settle();
        final Activity pages = launcher.current();
        assertTrue("pages: " + pages, pages instanceof FixedPagerActivity);
        assertTrue(shows(launcher, pages, "Aperçu de Borealis : prometteur"));
        final ViewPager pager = pages.findViewById(R.id.pager);
        // A count of 2 with current item 1 means the pager holds every page of the folder but
        // opens on the linked page, not on the first.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // A swipe back turns to the folder's first page
        pager.setCurrentItem(0, false);
        assertTrue(shows(launcher, pages, "Test d'Astra : un voyage réussi"));
    }
}
