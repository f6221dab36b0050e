/*
 * Implements the in-app billing service's AIDL stub for tests: bindFor registers this object with
 * Robolectric for the billing bind intent, so the app's calls land in the overridden methods.
 * Every call answers response code 0; sku details are built from the ids asked for, both buy calls
 * record a description in lastBuyType and hand back a pending intent, and getPurchases reports the
 * pairs in owned. The static helpers build the purchase JSON and the purchase screen's result
 * intent, which tests sign and feed back to the activity themselves.
 */
package com.quabezo.ui.premium;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * A test's own Play Store: it lists the subscriptions, hands out a purchase screen and keeps the
 * purchases a test gives it. Bound in place of the store's billing service (tests only).
 */
public class FakeStore extends IInAppBillingService.Stub {

    /** Purchases (data, signature) the store reports as owned. */
    public final List<String[]> owned = new ArrayList<>();
    /**
     * Set by each buy call: "buy <sku>", or "replace <old list> by <new>", where the list prints
     * in brackets, e.g. "replace [premium_monthly] by premium_yearly".
     */
    public String lastBuyType;

    /**
     * Must run before the app binds the billing service; Robolectric then connects that intent,
     * restricted to the store's package, to this stub.
     */
    public void bindFor(Context context) {
        shadowOf((android.app.Application) context.getApplicationContext()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "BillingService"), this);
    }

    /** The purchase data the store would sign for a subscription. */
    public static String purchaseData(String productId) {
        try {
            // Every field comes from productId or a constant, so the same id always yields the
            // identical string; a signature made over that exact string is the only one that
            // matches it.
            return new JSONObject().put("orderId", "GPA.1-" + productId).put("packageName", "com.quabezo")
                    .put("productId", productId).put("purchaseTime", 1700000000000L).put("purchaseState", 0)
                    .put("purchaseToken", "token-" + productId).put("autoRenewing", true).toString();
        } catch (JSONException e) {
            // Wrapped unchecked so that callers need not declare JSONException.
            throw new IllegalStateException(e);
        }
    }

    /** The result the store's purchase screen gives back. */
    public static Intent purchaseResult(String data, String signature) {
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Billing is reported as supported for any API version, package and type.
        return 0;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        final ArrayList<String> details = new ArrayList<>();
        for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            try {
                // Price and title are derived from the id: "premium_monthly" has 15 characters,
                // giving "15,99 €", and the text after its first underscore gives "Premium
                // monthly"; with no underscore, indexOf returns -1, so the whole id is used.
                details.add(new JSONObject().put("productId", id).put("type", type).put("price", id.length() + ",99 €")
                        .put("title", "Premium " + id.substring(id.indexOf('_') + 1)).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        final Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    /**
     * Shared by both buy calls; the returned PendingIntent targets the "store.BUY" action, and
     * FLAG_IMMUTABLE sets it as immutable.
     */
    private Bundle buyIntent(String type) {
        lastBuyType = type;
        final Context context = org.robolectric.RuntimeEnvironment.getApplication();
        final Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, new Intent("store.BUY"), PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return buyIntent("buy " + sku);
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
        return buyIntent("replace " + oldSkus + " by " + newSku);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        final ArrayList<String> data = new ArrayList<>();
        final ArrayList<String> signatures = new ArrayList<>();
        // Only subscriptions are owned here: any other type gets two empty lists. The two lists
        // are parallel, with signature i belonging to data i.
        if ("subs".equals(type)) {
            for (String[] purchase : owned) {
                data.add(purchase[0]);
                signatures.add(purchase[1]);
            }
        }
        final Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Consuming always reports success and changes nothing in owned.
        return 0;
    }
}
