/*
 * Runs with FakeStoreApplication, so offers, buy intents and purchases come from FakeStore, while
 * each purchase screen's answer is sent back by storeAnswers as an activity result. The test buys
 * the monthly offer, first with a signature made over different data, which leaves the user
 * non-premium on the offer, then with the real signature, which leads to the tutorial. It then
 * checks that the tutorial's settings survive a recreation. Finally, from the premium settings, it
 * switches to yearly and checks that the store was asked to replace the monthly subscription.
 */
package com.quabezo.ui.premium;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.quabezo.R;
import com.quabezo.ui.UserSteps;
import com.quabezo.ui.activity.MainActivity;
import com.quabezo.ui.activity.PremiumChangeSubscriptionActivity;
import com.quabezo.ui.activity.PremiumModalActivity;
import com.quabezo.ui.activity.PremiumSettingsActivity;
import com.quabezo.ui.fragment.modal.premium.PremiumModalFragment;
import com.quabezo.ui.fragment.modal.premium.PremiumTutorialStartFragment;
import com.quabezo.ui.widget.premium.OfferCell;
import com.quabezo.ui.widget.premium.SubscriptionCell;
import com.quabezo.util.premium.PremiumManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import host.Launcher;
import host.WebApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Subscribing (job 28) and changing the subscription (job 29) with a test's own store: a purchase
 * counts only once the web API has accepted its signature.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FakeStoreApplication.class)
public class SubscribeJobTest {

    @ClassRule
    public static final WebApi webApi = new WebApi();

    /**
     * Offers are found by their tag, the product id; an id with no offer gives null.
     */
    private static OfferCell offer(Activity modal, String productId) {
        return (OfferCell) modal.findViewById(R.id.choice_container).findViewWithTag(productId);
    }

    /** The store's purchase screen answers; the app hears it as the purchase flow's result. */
    private static void storeAnswers(Launcher launcher, Activity activity, String data, String signature) {
        // Uses the last intent-sender request Robolectric recorded for the activity, and answers
        // it with RESULT_OK under the same request code, as the purchase screen would.
        final ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, FakeStore.purchaseResult(data, signature));
        launcher.settle();
    }

    @Test
    public void purchaseWithAValidSignatureMakesTheUserPremium() {
        final Launcher launcher = new Launcher();
        final MainActivity main = UserSteps.home(launcher);
        assertFalse(PremiumManager.getInstance(main).isPremium());

        PremiumModalActivity.start(main);
        launcher.settle();
        final Activity modal = launcher.current();
        assertTrue("offer: " + modal, modal instanceof PremiumModalActivity);
        // The store's prices are shown on the offers.
        final OfferCell monthly = offer(modal, "premium_monthly");
        // FakeStore builds prices from the id's length: "premium_monthly" has 15 characters, hence
        // "15,99 €".
        assertEquals("15,99 €", ((android.widget.TextView) monthly.findViewById(R.id.price)).getText().toString());

        // A purchase whose signature is not the store's is refused.
        monthly.performClick();
        final String data = FakeStore.purchaseData("premium_monthly");
        // The signature is made over data plus a space, so it does not match the data that is
        // delivered.
        storeAnswers(launcher, modal, data, webApi.server().signPurchase(data + " "));
        assertFalse(PremiumManager.getInstance(main).isPremium());
        // After the refusal, the offer fragment stays in the container.
        assertTrue(((FragmentActivity) modal).getSupportFragmentManager().findFragmentById(R.id.container) instanceof PremiumModalFragment);

        // The same purchase signed by the store goes through, to the premium tutorial.
        offer(modal, "premium_monthly").performClick();
        // Same data, now with a signature over exactly that string.
        storeAnswers(launcher, modal, data, webApi.server().signPurchase(data));
        assertTrue(PremiumManager.getInstance(main).isPremium());
        assertTrue(((FragmentActivity) modal).getSupportFragmentManager().findFragmentById(R.id.container) instanceof PremiumTutorialStartFragment);

        // The contents step, recreated (a rotation), keeps the user's choices: comments off, sponsored contents as they were.
        modal.findViewById(R.id.next_button).performClick();
        launcher.settle();
        // Taps the row whose text is the comments setting, turning comments off.
        UserSteps.tap(modal.findViewById(R.id.settings_container), modal.getString(R.string.premium_settings_comment));
        // Recreating the activity checks that the choice is kept across the rebuild before the
        // next button applies it.
        final Activity recreated = UserSteps.recreate(modal);
        recreated.findViewById(R.id.next_button).performClick();
        assertTrue(PremiumManager.getInstance(main).areCommentsRemoved());
        assertFalse(PremiumManager.getInstance(main).isSponsoRemoved());
        // Finishing the tutorial brings main back, so its drawer can be used next.
        recreated.finish();
        launcher.settle();

        // Now a subscriber: the premium settings, and from there the change of subscription.
        final Activity settings = UserSteps.openDrawerEntry(launcher, main, R.id.premium);
        assertTrue("settings: " + settings, settings instanceof PremiumSettingsActivity);
        final ArrayList<View> manage = new ArrayList<>();
        // Finds every view showing the manage text; the click goes to the first match's parent,
        // the row holding it.
        settings.getWindow().getDecorView().findViewsWithText(manage, settings.getString(R.string.premium_settings_manage_sub), View.FIND_VIEWS_WITH_TEXT);
        ((View) manage.get(0).getParent()).performClick();
        launcher.settle();
        final Activity change = launcher.current();
        assertTrue("change: " + change, change instanceof PremiumChangeSubscriptionActivity);
        // The monthly cell is checked because monthly is the current subscription.
        assertTrue(((SubscriptionCell) change.findViewById(R.id.monthly)).isChecked());

        change.findViewById(R.id.yearly).performClick();
        // Picking yearly while subscribed monthly makes the app call the replace request, not a
        // plain buy.
        assertEquals("replace [premium_monthly] by premium_yearly", FakeStoreApplication.store.lastBuyType);
        final String yearly = FakeStore.purchaseData("premium_yearly");
        storeAnswers(launcher, change, yearly, webApi.server().signPurchase(yearly));
        // Once the yearly purchase is accepted, the change screen finishes.
        assertTrue(change.isFinishing());
        assertTrue(PremiumManager.getInstance(main).getBilling().isSubscribed("premium_yearly"));
    }
}
