package app.review;

import android.app.Activity;

import com.batch.android.Batch;
import com.batch.android.BatchInAppMessage;
import com.quabezo.ui.UserSteps;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import host.HostApplication;
import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A rating campaign asks for the Play in-app review, which the next opening of the app requests. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class InAppReviewJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    @Test
    public void aRatingMessageAsksPlayForTheReviewAtTheNextOpening() throws Exception {
        final Launcher launcher = new Launcher();
        final Activity home = UserSteps.home(launcher);

        // The app takes a message whose payload asks for a rating, and one that doesn't stays Batch's
        assertFalse(Batch.Messaging.receiveInAppMessage(new BatchInAppMessage(new JSONObject("{\"promo\":1}"))));
        assertFalse(InAppReviewManager.Companion.getInstance(home).isReviewNeeded());
        assertTrue(Batch.Messaging.receiveInAppMessage(new BatchInAppMessage(new JSONObject("{\"rating\":true}"))));
        assertTrue(InAppReviewManager.Companion.getInstance(home).isReviewNeeded());

        // The next opening asks the Play review library, which answers that this phone has no Play Store
        UserSteps.home(launcher);
        launcher.settle();
        assertFalse(InAppReviewManager.Companion.getInstance(home).isReviewNeeded());
        assertTrue(ShadowLog.getLogsForTag("InAppReviewManager").stream()
                .anyMatch(log -> log.msg.equals("In-app review unavailable") && log.throwable != null));
    }
}
