/*
 * Runs with FakeStoreApplication, so the app's billing calls reach FakeStore; before the test,
 * ownYearlyPremium stores a yearly purchase signed by the web API's server, so the app counts the
 * user as premium. The test downloads a news item from the article's menu twice: the first
 * download is cancelled from its snackbar and its notification disappears, and the second is left
 * to run until the notification says it is done. That notification then opens the saved item, and
 * the saved-articles list opens it in the offline reader. confirmDownload and isShowing are the
 * shared steps for the menu and the notification checks.
 */
package com.quabezo.ui.premium;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.quabezo.R;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.activity.BlockActivity;
import com.quabezo.ui.activity.MainActivity;
import com.quabezo.ui.activity.OfflinePagerActivity;
import com.quabezo.ui.activity.SavedArticlesActivity;
import com.quabezo.util.premium.PremiumManager;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import deeplink.Navigator;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A subscriber (its purchase signed by the store) saves a news item for offline reading and reads it back (jobs 30, 31). */
@RunWith(RobolectricTestRunner.class)
@Config(application = FakeStoreApplication.class)
public class OfflineJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @BeforeClass
    public static void ownYearlyPremium() {
        final String data = FakeStore.purchaseData("premium_yearly");
        // The signature comes from the web API's server over the exact data string, so the app's
        // verification of this purchase can succeed.
        FakeStoreApplication.store.owned.add(new String[]{data, webApi.server().signPurchase(data)});
    }

    private static boolean isShowing(NotificationManager notifications, String text) {
        // Looks up the notification by tag and id; String.valueOf turns a missing text into
        // "null", which never equals the expected text.
        final Notification notification = shadowOf(notifications).getNotification("PremiumDownloadWorker", 1001);
        return notification != null && text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    /** Menu download, confirmed on the (metered) mobile network where the app asks first. */
    private static void confirmDownload(Launcher launcher, Activity article) {
        shadowOf(article).clickMenuItem(R.id.download);
        // The metered-network confirmation is taken as the latest dialog Robolectric saw shown,
        // right after the menu click.
        final AlertDialog metered = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(metered.isShowing());
        metered.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        launcher.settle();
    }

    @Test
    public void downloadedNewsIsListedAndReadOffline() throws Exception {
        final Launcher launcher = new Launcher();
        final MainActivity main = UserSteps.home(launcher);
        // True only because the signed purchase added before the class was reported by the store.
        assertTrue(PremiumManager.getInstance(main).isPremium());

        Navigator.openBeanById(main, 1001, 50, 50, "Home");
        launcher.settle();
        final Activity article = launcher.current();
        assertTrue("article: " + article, article instanceof BlockActivity);
        final NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        // Cancelled from its snackbar, the download doesn't start.
        confirmDownload(launcher, article);
        // Checked right after confirming, while the snackbar offering to cancel is still up.
        assertTrue(isShowing(notifications, main.getString(R.string.download_notification_progress)));
        article.findViewById(R.id.snackbar_action).performClick();
        launcher.settle();
        // After cancelling, the notification under that tag and id is gone entirely.
        assertNull(shadowOf(notifications).getNotification("PremiumDownloadWorker", 1001));

        // Confirmed, the snackbar goes and the download runs in the background; its notification tells when it is done.
        confirmDownload(launcher, article);
        final String done = main.getString(R.string.download_notification_done);
        // Polls for at most 10 settles, so a download that never finishes fails the assertion
        // below instead of hanging.
        for (int i = 0; i < 10 && !isShowing(notifications, done); i++) {
            launcher.settle();
        }
        assertTrue(isShowing(notifications, done));
        // The notification opens the saved item.
        shadowOf(notifications).getNotification("PremiumDownloadWorker", 1001).contentIntent.send();
        launcher.settle();
        // Must be a new BlockActivity, distinct from the article the download started from.
        assertTrue("opened: " + launcher.current(), launcher.current() instanceof BlockActivity && launcher.current() != article);

        final Activity saved = UserSteps.openDrawerEntry(launcher, main, R.id.bookmarks);
        assertTrue("saved: " + saved, saved instanceof SavedArticlesActivity);
        final List<String> texts = Launcher.visibleTexts(saved);
        assertTrue(texts.toString(), texts.contains("Une nouvelle console annoncée"));

        final RecyclerView list = saved.findViewById(R.id.easy_list);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this relies on the saved item being first and on screen.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        launcher.settle();
        final Activity reading = launcher.current();
        assertTrue("offline reading: " + reading, reading instanceof OfflinePagerActivity);
        assertTrue(Launcher.visibleTexts(reading).toString(), Launcher.visibleTexts(reading).contains("Une nouvelle console annoncée"));
    }
}
