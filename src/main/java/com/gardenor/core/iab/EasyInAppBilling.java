/*
 * Binds to the store's billing service as soon as it is constructed. On a single background
 * executor it then loads the owned products and subscriptions page by page into two synchronized
 * maps; only after that does it mark itself ready and tell each registered handler on the main
 * thread. Purchases start from subscribe or upgradeSubscription, which ask the service for a buy
 * intent and launch it from the caller's activity. The caller must pass the activity result back
 * through onActivityResult, which parses the receipt and checks the product id, then records it
 * and tells the handlers once the optional security check accepts the signature. Product listings
 * are fetched in batches and cached per type and id, and reported errors reach the handlers
 * through onBillingError, always posted to the main thread.
 */
package com.gardenor.core.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.vending.billing.IInAppBillingService;
import com.gardenor.core.iab.models.ReceiptContainer;
import com.gardenor.core.iab.models.SkuDetails;
import com.gardenor.core.iab.models.TransactionDetails;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * In-app billing through the Play Store's billing service. Owned products and subscriptions are
 * loaded when the service connects; a new purchase is granted only once its signature has been
 * accepted by the {@link IBillingSecurity}. Without a billing service nothing is owned.
 */
public class EasyInAppBilling {

    private static final String TAG = "EasyInAppBilling";

    /**
     * Type strings passed to the service with each call; they also prefix the keys of mSkuDetails,
     * so a managed product and a subscription with the same id keep separate listings.
     */
    public static final String PRODUCT_TYPE_MANAGED = "inapp";
    public static final String PRODUCT_TYPE_SUBSCRIPTION = "subs";

    /**
     * Lets onActivityResult recognise the purchase screen's result; results with any other request
     * code are left to the caller.
     */
    private static final int PURCHASE_FLOW_REQUEST_CODE = 32459;
    /**
     * Billing API version sent with listing, buy and purchase-list calls; the replace-subscription
     * buy intent is asked with API_VERSION_REPLACE_SKUS instead.
     */
    private static final int API_VERSION = 3;
    private static final int API_VERSION_REPLACE_SKUS = 5;
    /**
     * Store code for success, compared against RESPONSE_CODE in every bundle or result intent the
     * store returns.
     */
    private static final int RESULT_OK = 0;
    /**
     * Largest number of product ids sent in one listing query; getSkuDetails splits longer lists
     * into batches of this size.
     */
    private static final int SKU_QUERY_MAX = 20;

    /**
     * The intent names the store's package, so the binding resolves only against that package's
     * billing service.
     */
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String VENDING_PACKAGE = "com.android.vending";
    /**
     * Keys of the bundles and result extras the billing service sends back.
     */
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String BUY_INTENT = "BUY_INTENT";
    private static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    private static final String DETAILS_LIST = "DETAILS_LIST";
    private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    /**
     * Application context taken in the constructor; the service binding and every package-name
     * lookup go through it.
     */
    @NonNull
    private final Context mContext;
    /**
     * Developer payload used for any purchase that is started without one of its own.
     */
    @NonNull
    private final String mMerchantId;
    /**
     * When null, onActivityResult grants a new purchase without any signature check.
     */
    @Nullable
    private final IBillingSecurity mSecurity;
    /**
     * Copy-on-write, so handlers can be added or removed while a posted callback is looping over
     * them.
     */
    private final List<IBillingHandler> mHandlers = new CopyOnWriteArrayList<>();
    /**
     * Every handler callback is posted through this handler, which is why handlers always run on
     * the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs the owned-purchase loading off the main thread; loads queued by repeated connections
     * run one after another, never at the same time.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Owned purchases by product id, per product type. Written on the executor, read anywhere.
     */
    private final Map<String, TransactionDetails> mProducts = Collections.synchronizedMap(new HashMap<String, TransactionDetails>());
    private final Map<String, TransactionDetails> mSubscriptions = Collections.synchronizedMap(new HashMap<String, TransactionDetails>());
    /**
     * Cached store listings keyed by product type followed by product id, e.g. "subs" + "gold"
     * gives "subsgold"; filled by getSkuDetails and never cleared.
     */
    private final Map<String, SkuDetails> mSkuDetails = Collections.synchronizedMap(new HashMap<String, SkuDetails>());

    /**
     * Set and cleared by the connection callbacks; each method reads it once into a local, so a
     * disconnect in the middle of a call can't null the service under it.
     */
    @Nullable
    private volatile IInAppBillingService mService;
    /**
     * True only after both owned-purchase lists have loaded; purchases are refused until then, and
     * a disconnect resets it.
     */
    private volatile boolean mInitialized;
    /**
     * Product being bought through the store's purchase screen, until its result comes back.
     */
    @Nullable
    private String mPurchasingProductId;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder binder) {
            // asInterface gives null for a null binder; that case is reported as lost context and
            // nothing is loaded.
            mService = IInAppBillingService.Stub.asInterface(binder);
            if (mService == null) {
                reportError(BillingException.BILLING_ERROR_LOST_CONTEXT, null);
                return;
            }
            // Loading calls the remote service, so it runs on the executor; the outcome is posted
            // back so mInitialized and the handler calls change on the main thread.
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    final boolean loaded = loadOwnedPurchases();
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (loaded) {
                                mInitialized = true;
                                for (final IBillingHandler handler : mHandlers) {
                                    handler.onBillingInit();
                                }
                            } else {
                                // A failed load leaves mInitialized false, so purchases keep
                                // failing with lost context until the service connects again and a
                                // load succeeds.
                                reportError(BillingException.BILLING_ERROR_FAILED_LOAD_PURCHASES, null);
                            }
                        }
                    });
                }
            });
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // The owned maps keep their last contents; only the service and the ready flag drop,
            // so new purchases are refused until onServiceConnected runs again and reloads.
            mService = null;
            mInitialized = false;
        }
    };

    /**
     * Binding starts at once; until onBillingInit reaches the handlers, ownership queries answer
     * false and purchases are refused.
     */
    public EasyInAppBilling(@NonNull final Context context, @NonNull final String merchantId, @Nullable final IBillingSecurity security) {
        mContext = context.getApplicationContext();
        mMerchantId = merchantId;
        mSecurity = security;
        bindBillingService();
    }

    private void bindBillingService() {
        final Intent intent = new Intent(BIND_ACTION).setPackage(VENDING_PACKAGE);
        try {
            // bindService returns false when no package answers the intent; the instance then
            // stays not ready, ownership queries answer false and purchases fail with lost
            // context.
            if (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
                Log.i(TAG, "No billing service on this device");
            }
        } catch (final SecurityException e) {
            // A binding refused for missing permission is only logged; the instance then behaves
            // as if the device had no billing service.
            Log.w(TAG, "Unable to bind the billing service", e);
        }
    }

    /**
     * A handler added once billing is ready is told so at once (posted).
     */
    public void addBillingHandler(@NonNull final IBillingHandler handler) {
        // A handler already registered is not added twice, so it is never told of an event more
        // than once.
        if (!mHandlers.contains(handler)) {
            mHandlers.add(handler);
        }
        if (mInitialized) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again when the post runs, so a handler removed in between is not
                    // told.
                    if (mHandlers.contains(handler)) {
                        handler.onBillingInit();
                    }
                }
            });
        }
    }

    public void removeBillingHandler(@NonNull final IBillingHandler handler) {
        mHandlers.remove(handler);
    }

    /**
     * Answers from the loaded map only, so it is false before loading ends and on devices without
     * the service.
     */
    public boolean isPurchased(@NonNull final String productId) {
        return mProducts.containsKey(productId);
    }

    public boolean isSubscribed(@NonNull final String productId) {
        return mSubscriptions.containsKey(productId);
    }

    @Nullable
    public TransactionDetails getSubscriptionTransactionDetails(@NonNull final String productId) {
        return mSubscriptions.get(productId);
    }

    /**
     * Asks the store for the listing of these products. Listings already read are not asked
     * again.
     *
     * @return the listings found (products the store doesn't know are missing), or null when the
     * store can't be asked
     */
    @Nullable
    public List<SkuDetails> getSkuDetails(@NonNull final String productType, @NonNull final String[] productIds) {
        // Taken once so a disconnect during the loop can't swap the service between batches.
        final IInAppBillingService service = mService;
        final List<String> missing = new ArrayList<>();
        for (final String productId : productIds) {
            // Only ids not yet cached are sent to the store; if all are cached, the service is not
            // needed at all.
            if (!mSkuDetails.containsKey(productType + productId)) {
                missing.add(productId);
            }
        }
        if (!missing.isEmpty()) {
            // Without a service, one uncached id makes the whole call return null, even when the
            // others are cached.
            if (service == null) {
                return null;
            }
            try {
                // E.g. 45 missing ids go out as three queries with ids 0 to 19, 20 to 39 and 40 to
                // 44.
                for (int start = 0; start < missing.size(); start += SKU_QUERY_MAX) {
                    final Bundle query = new Bundle();
                    query.putStringArrayList(ITEM_ID_LIST, new ArrayList<>(missing.subList(start, Math.min(missing.size(), start + SKU_QUERY_MAX))));
                    final Bundle details = service.getSkuDetails(API_VERSION, mContext.getPackageName(), productType, query);
                    // A null bundle is treated as a failed listing query.
                    final int response = details == null ? BillingException.BILLING_ERROR_SKU_DETAILS_FAILED : details.getInt(RESPONSE_CODE);
                    if (response != RESULT_OK) {
                        reportError(response, new BillingException(response));
                        // A failed batch returns null at once; listings cached from earlier
                        // batches stay for later calls.
                        return null;
                    }
                    final ArrayList<String> list = details.getStringArrayList(DETAILS_LIST);
                    if (list != null) {
                        for (final String json : list) {
                            final SkuDetails sku = parseSkuDetails(json);
                            // Keyed by the id the store sent back, so the lookup below finds it
                            // only when it equals the id asked for.
                            mSkuDetails.put(productType + sku.productId, sku);
                        }
                    }
                }
            } catch (RemoteException | JSONException e) {
                Log.w(TAG, "Unable to read product listings", e);
                reportError(BillingException.BILLING_ERROR_SKU_DETAILS_FAILED, e);
                return null;
            }
        }
        // Keeps the order of productIds and leaves out ids the store sent no listing for; an id
        // given twice appears twice.
        final List<SkuDetails> result = new ArrayList<>(productIds.length);
        for (final String productId : productIds) {
            final SkuDetails sku = mSkuDetails.get(productType + productId);
            if (sku != null) {
                result.add(sku);
            }
        }
        return result;
    }

    public boolean subscribe(@NonNull final Activity activity, @NonNull final String productId) {
        // Starts a new subscription with the merchant id as developer payload.
        return startPurchase(activity, productId, PRODUCT_TYPE_SUBSCRIPTION, null, null);
    }

    /**
     * Replaces a subscription by another one.
     *
     * @param developerPayload sent back with the purchase; null for the merchant id
     */
    public boolean upgradeSubscription(@NonNull final Activity activity, @Nullable final String oldProductId, @NonNull final String productId, @Nullable final String developerPayload) {
        // A null oldProductId makes this a plain subscription purchase with the given payload.
        return startPurchase(activity, productId, PRODUCT_TYPE_SUBSCRIPTION, oldProductId, developerPayload);
    }

    private boolean startPurchase(@NonNull final Activity activity, @NonNull final String productId, @NonNull final String productType,
                                  @Nullable final String oldProductId, @Nullable final String developerPayload) {
        final IInAppBillingService service = mService;
        // Refused until the owned purchases have loaded, even with a connected service.
        if (service == null || !mInitialized) {
            reportError(BillingException.BILLING_ERROR_LOST_CONTEXT, new BillingException(BillingException.BILLING_ERROR_LOST_CONTEXT));
            return false;
        }
        // The payload goes to the store with the buy request.
        final String payload = developerPayload == null ? mMerchantId : developerPayload;
        try {
            final Bundle buy;
            // With an old product the replace call is used, so the store swaps that subscription
            // for the new one.
            if (oldProductId != null) {
                buy = service.getBuyIntentToReplaceSkus(API_VERSION_REPLACE_SKUS, mContext.getPackageName(),
                        Collections.singletonList(oldProductId), productId, productType, payload);
            } else {
                buy = service.getBuyIntent(API_VERSION, mContext.getPackageName(), productId, productType, payload);
            }
            // A null bundle counts as a failed purchase start; a missing pending intent is also
            // treated as failure.
            final int response = buy == null ? BillingException.BILLING_ERROR_FAILED_TO_INITIALIZE_PURCHASE : buy.getInt(RESPONSE_CODE);
            final PendingIntent pendingIntent = buy == null ? null : (PendingIntent) buy.getParcelable(BUY_INTENT);
            if (response != RESULT_OK || pendingIntent == null) {
                reportError(response, new BillingException(response));
                return false;
            }
            // Remembered before launching so onActivityResult can check the product that comes
            // back; a later startPurchase overwrites it.
            mPurchasingProductId = productId;
            // The result arrives in the activity's own onActivityResult, which must forward it
            // here for the purchase to be granted.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), PURCHASE_FLOW_REQUEST_CODE, new Intent(), 0, 0, 0);
            return true;
        } catch (RemoteException | IntentSender.SendIntentException e) {
            Log.w(TAG, "Unable to start the purchase of " + productId, e);
            reportError(BillingException.BILLING_ERROR_FAILED_TO_INITIALIZE_PURCHASE, e);
            return false;
        }
    }

    /**
     * Takes the result of the store's purchase screen. The purchase is granted (kept as owned and
     * handed to the handlers) only after its signature has been accepted.
     *
     * @return true when the result was the purchase flow's
     */
    public boolean onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        if (requestCode != PURCHASE_FLOW_REQUEST_CODE) {
            return false;
        }
        // Read and cleared at once, so an id kept from one purchase can't be matched against a
        // later result.
        final String expectedProductId = mPurchasingProductId;
        mPurchasingProductId = null;
        if (data == null) {
            reportError(BillingException.BILLING_ERROR_OTHER_ERROR, null);
            return true;
        }
        // A result without a response code counts as an error.
        final int response = data.getIntExtra(RESPONSE_CODE, BillingException.BILLING_ERROR_OTHER_ERROR);
        final String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
        final String signature = data.getStringExtra(INAPP_DATA_SIGNATURE);
        // A cancelled screen, a store error, or missing data or signature is reported with the
        // store's code.
        if (resultCode != Activity.RESULT_OK || response != RESULT_OK || purchaseData == null || signature == null) {
            reportError(response, new BillingException(response));
            return true;
        }
        final TransactionDetails details;
        try {
            // Unparsable purchase data, or data without productId, is reported instead of granted.
            details = new TransactionDetails(new ReceiptContainer(purchaseData, signature));
        } catch (JSONException e) {
            reportError(BillingException.BILLING_ERROR_OTHER_ERROR, e);
            return true;
        }
        // A different product than the one launched is rejected; when no product was remembered,
        // the check is skipped.
        if (expectedProductId != null && !expectedProductId.equals(details.productId)) {
            reportError(BillingException.BILLING_ERROR_OTHER_ERROR, new BillingException(BillingException.BILLING_ERROR_OTHER_ERROR));
            return true;
        }
        // Product or subscription is decided from the purchase data, not from the type that was
        // launched.
        final boolean subscription = isSubscriptionPurchase(purchaseData);
        if (mSecurity == null) {
            grant(details, subscription);
        } else {
            // grant writes to a synchronized map and posts the handler calls, so the thread the
            // check answers on doesn't matter to either.
            mSecurity.verifyPurchaseSignature(details.productId, purchaseData, signature, new IBillingSignatureResponse() {
                @Override
                public void onSuccess() {
                    grant(details, subscription);
                }

                @Override
                public void onFailure() {
                    reportError(BillingException.BILLING_ERROR_INVALID_SIGNATURE, new BillingException(BillingException.BILLING_ERROR_INVALID_SIGNATURE));
                }
            });
        }
        // True even when the purchase failed or its check is still running; the outcome only
        // reaches the handlers.
        return true;
    }

    /**
     * Reloads the owned products and subscriptions from the store.
     *
     * @return false when the store could not be read
     */
    private boolean loadOwnedPurchases() {
        // Short-circuits: when managed products fail, subscriptions are not reloaded and the whole
        // load reports failure.
        return loadOwnedPurchases(PRODUCT_TYPE_MANAGED, mProducts) && loadOwnedPurchases(PRODUCT_TYPE_SUBSCRIPTION, mSubscriptions);
    }

    /**
     * Builds the new set apart from the map and swaps it in only when every page succeeded, so a
     * failure keeps the previous contents.
     */
    private boolean loadOwnedPurchases(@NonNull final String productType, @NonNull final Map<String, TransactionDetails> owned) {
        final IInAppBillingService service = mService;
        if (service == null) {
            return false;
        }
        final Map<String, TransactionDetails> found = new HashMap<>();
        String continuationToken = null;
        try {
            // Pages until the store returns no continuation token or an empty one; e.g. a first
            // page with a token, then one without, makes two calls.
            do {
                final Bundle purchases = service.getPurchases(API_VERSION, mContext.getPackageName(), productType, continuationToken);
                // A null bundle or any non-success page fails the whole type, discarding pages
                // already read.
                if (purchases == null || purchases.getInt(RESPONSE_CODE) != RESULT_OK) {
                    return false;
                }
                final List<String> data = purchases.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
                final List<String> signatures = purchases.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
                if (data != null) {
                    for (int i = 0; i < data.size(); i++) {
                        // Purchases without a matching signature are left out, so a shorter
                        // signature list drops the trailing purchases.
                        final String signature = signatures != null && i < signatures.size() ? signatures.get(i) : null;
                        if (signature == null) {
                            continue;
                        }
                        try {
                            final TransactionDetails details = new TransactionDetails(new ReceiptContainer(data.get(i), signature));
                            // Keyed by product id; a later entry for the same id replaces the
                            // earlier one.
                            found.put(details.productId, details);
                        } catch (JSONException e) {
                            Log.w(TAG, "Skipping unreadable purchase", e);
                        }
                    }
                }
                continuationToken = purchases.getString(INAPP_CONTINUATION_TOKEN);
            } while (continuationToken != null && !continuationToken.isEmpty());
        } catch (RemoteException e) {
            Log.w(TAG, "Unable to load purchases", e);
            return false;
        }
        // Locking the synchronized map makes clear and putAll one step for readers, who lock on
        // the same map and never see it empty in between.
        synchronized (owned) {
            owned.clear();
            owned.putAll(found);
        }
        return true;
    }

    private void grant(@NonNull final TransactionDetails details, final boolean subscription) {
        (subscription ? mSubscriptions : mProducts).put(details.productId, details);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (final IBillingHandler handler : mHandlers) {
                    handler.onProductPurchased(details.productId, details);
                }
            }
        });
    }

    /**
     * Subscriptions carry an auto-renewing flag in their purchase data.
     */
    private static boolean isSubscriptionPurchase(@NonNull final String purchaseData) {
        // Purchase data that can't be parsed counts as a managed product.
        try {
            return new JSONObject(purchaseData).has("autoRenewing");
        } catch (JSONException e) {
            return false;
        }
    }

    @NonNull
    private static SkuDetails parseSkuDetails(@NonNull final String json) throws JSONException {
        final JSONObject source = new JSONObject(json);
        final SkuDetails details = new SkuDetails();
        details.productId = source.getString("productId");
        details.type = source.optString("type", null);
        details.price = source.optString("price", null);
        details.priceAmountMicros = (int) source.optLong("price_amount_micros");
        details.priceCurrencyCode = source.optString("price_currency_code", null);
        details.title = source.optString("title", null);
        details.description = source.optString("description", null);
        return details;
    }

    /**
     * Posted even when no handler is registered, in which case the error is dropped.
     */
    private void reportError(final int errorCode, @Nullable final Throwable error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (final IBillingHandler handler : mHandlers) {
                    handler.onBillingError(errorCode, error);
                }
            }
        });
    }
}
