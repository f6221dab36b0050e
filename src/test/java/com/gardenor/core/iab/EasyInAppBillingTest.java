/*
 * Tests EasyInAppBilling first with no store registered, then against an EmptyStore bound through
 * Robolectric that owns nothing. Handler records each billing callback as a string, and settle
 * pumps the main looper until the first one arrives. Without a store, queries return false or null
 * and subscribe fails with a lost-context error. With the store, init is reported. A purchase
 * result fed through onActivityResult is then rejected or granted according to the
 * IBillingSecurity callback.
 */
package com.gardenor.core.iab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.gardenor.core.iab.models.TransactionDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Billing grants nothing without a store, and a new purchase only once its signature is accepted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EasyInAppBillingTest {

    private static final String SUBSCRIPTION = "premium_monthly";

    /** A store that owns nothing yet. */
    private static final class EmptyStore extends IInAppBillingService.Stub {
        /**
         * Every method answers with the same code 0; the init event in the second test shows the
         * billing class accepts it.
         */
        @Override public int isBillingSupported(int apiVersion, String packageName, String type) { return 0; }
        @Override public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) { return response(); }
        @Override public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) { return response(); }
        @Override public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle bundle = response();
            // The purchase and signature lists are present but empty, so reading owned items finds
            // none.
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return bundle;
        }
        @Override public int consumePurchase(int apiVersion, String packageName, String token) { return 0; }
        @Override public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> old, String sku, String type, String payload) { return response(); }

        /**
         * One bundle per call, each carrying only the response code.
         */
        private static Bundle response() {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            return bundle;
        }
    }

    private static final class Handler implements IBillingHandler {
        final List<String> events = new ArrayList<>();
        @Override public void onProductPurchased(String productId, TransactionDetails details) { events.add("purchased " + productId); }
        @Override public void onProductConsumed(String productId, TransactionDetails details) { events.add("consumed " + productId); }
        @Override public void onBillingError(int errorCode, Throwable error) { events.add("error " + errorCode); }
        @Override public void onBillingInit() { events.add("init"); }
    }

    /**
     * Sleeps 10 ms then idles, up to 100 rounds, about one second, until the handler has recorded
     * any event.
     */
    private static void settle(EasyInAppBilling billing, Handler handler) throws InterruptedException {
        for (int i = 0; i < 100 && handler.events.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void withoutAStoreNothingIsSubscribedAndNoPurchaseStarts() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // No store service is registered with Robolectric here, unlike the next test, and no
        // security object is given.
        EasyInAppBilling billing = new EasyInAppBilling(app, "merchant", null);
        Handler handler = new Handler();
        billing.addBillingHandler(handler);
        // Runs anything the constructor posted to the main looper before querying.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(billing.isSubscribed(SUBSCRIPTION));
        assertNull(billing.getSubscriptionTransactionDetails(SUBSCRIPTION));
        assertNull(billing.getSkuDetails("subs", new String[]{SUBSCRIPTION}));
        // Earlier events are dropped so that index 0 is the outcome of subscribe.
        handler.events.clear();
        // Even with a live, resumed activity, subscribe returns false and reports
        // BILLING_ERROR_LOST_CONTEXT when there is no store connection.
        assertFalse(billing.subscribe(Robolectric.buildActivity(Activity.class).setup().get(), SUBSCRIPTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("error " + BillingException.BILLING_ERROR_LOST_CONTEXT, handler.events.get(0));
    }

    @Test
    public void aNewPurchaseIsGrantedOnlyOnceItsSignatureIsAccepted() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric answers a bindService for this action, restricted to the store package, with
        // EmptyStore as the service binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Store"), new EmptyStore());
        // A one-element array lets the anonymous security object read a flag that the test flips
        // between the two results.
        final boolean[] accept = {false};
        EasyInAppBilling billing = new EasyInAppBilling(app, "merchant", new IBillingSecurity() {
            @Override
            public void verifyPurchaseSignature(String productId, String signedData, String signature, IBillingSignatureResponse callback) {
                // The verdict is delivered synchronously, inside verifyPurchaseSignature.
                if (accept[0]) callback.onSuccess(); else callback.onFailure();
            }
        });
        Handler handler = new Handler();
        billing.addBillingHandler(handler);
        // Waits for init, which shows the bind and setup against EmptyStore succeeded.
        settle(billing, handler);
        assertEquals("init", handler.events.get(0));

        // A buy-flow result with response code 0, the purchase JSON and a signature; the same
        // intent is used for both the rejected and the accepted pass.
        Intent result = new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + SUBSCRIPTION + "\",\"orderId\":\"GPA.1\",\"purchaseTime\":1,\"autoRenewing\":true}")
                .putExtra("INAPP_DATA_SIGNATURE", "sig");
        handler.events.clear();
        // True means the billing class claims this request code; the purchase then goes to the
        // verifier, which refuses it this time.
        assertTrue(billing.onActivityResult(32459, Activity.RESULT_OK, result));
        shadowOf(Looper.getMainLooper()).idle();
        // A refused signature stores nothing and reports an invalid-signature error instead of a
        // purchase.
        assertFalse(billing.isSubscribed(SUBSCRIPTION));
        assertEquals("error " + BillingException.BILLING_ERROR_INVALID_SIGNATURE, handler.events.get(0));

        // The verifier now accepts, and the identical result is replayed.
        accept[0] = true;
        handler.events.clear();
        assertTrue(billing.onActivityResult(32459, Activity.RESULT_OK, result));
        shadowOf(Looper.getMainLooper()).idle();
        // Now the subscription is owned, and its stored details keep the signature it arrived
        // with.
        assertTrue(billing.isSubscribed(SUBSCRIPTION));
        assertEquals("sig", billing.getSubscriptionTransactionDetails(SUBSCRIPTION).purchaseInfo.signature);
        // The handler hears of the purchase only on this accepted pass.
        assertEquals("purchased " + SUBSCRIPTION, handler.events.get(0));
    }
}
