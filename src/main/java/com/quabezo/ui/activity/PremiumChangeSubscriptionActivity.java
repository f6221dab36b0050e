/*
 * Lets a subscriber switch between the three premium subscription periods. Once the shared billing
 * object reports it is ready, each cell gets its SKU details, the cell for the current product is
 * checked, and a tap asks billing to upgrade from the current product to the tapped one. A
 * purchase callback logs the change and finishes the screen, while a billing error clears the
 * in-progress flag and may log to Firebase. The activity registers as a billing handler in
 * onCreate, unregisters in onDestroy, and passes activity results on to billing.
 */
package com.quabezo.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.base.PremiumInterstitialActivity;
import app.support.BatchTracker;

import com.google.common.collect.Maps;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quabezo.R.id;
import com.quabezo.R.layout;
import com.quabezo.R.string;
import com.quabezo.ui.widget.premium.SubscriptionCell;
import com.quabezo.util.premium.PremiumManager;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;
import com.gardenor.core.iab.BillingException;
import com.gardenor.core.iab.EasyInAppBilling;
import com.gardenor.core.iab.IBillingHandler;
import com.gardenor.core.iab.models.SkuDetails;
import com.gardenor.core.iab.models.TransactionDetails;

import deeplink.Navigator;

import java.util.Map;

public class PremiumChangeSubscriptionActivity extends PremiumInterstitialActivity implements IBillingHandler {
    public static final int REQUEST_CODE = Navigator.nextUniqueId();
    /**
     * Cell i in subscriptionCells is the view found with subscriptionCellIds[i].
     */
    private static final int[] subscriptionCellIds = new int[]{id.monthly, id.quarterly, id.yearly};
    private PremiumManager premiumManager;
    private EasyInAppBilling billing;
    private Toolbar toolbar;
    private String currentProductId;
    private SubscriptionCell[] subscriptionCells = new SubscriptionCell[subscriptionCellIds.length];
    /**
     * Set when a tap starts a change and cleared only in onBillingError; on success the activity
     * finishes instead.
     */
    private boolean purchaseInProgress;

    private void updateCheckedState() {
        SubscriptionCell[] cells = this.subscriptionCells;
        int count = cells.length;

        for(int i = 0; i < count; ++i) {
            SubscriptionCell subscriptionCell = cells[i];
            // TextUtils.equals treats two nulls as equal, so with no current product only a cell
            // whose product id is also null is checked.
            subscriptionCell.setChecked(TextUtils.equals(this.currentProductId, subscriptionCell.getProductId()));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is passed on to billing, since upgradeSubscription is started with
        // this activity.
        this.billing.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Log.w("PremiumSubChange", "Unable to change subscription", error);
        this.purchaseInProgress = false;
        Bundle bundle = new Bundle();
        bundle.putInt("errorCode", errorCode);
        bundle.putString("errorValue", BillingException.errorValue(errorCode));
        if (error instanceof BillingException) {
            BillingException billingException = (BillingException)error;
            int googleErrorCode = billingException.getGoogleErrorCode();
            // A BillingException keeps the bundle only when its Google code is 2, adding that code
            // and its text. Any other code sets the bundle to null, so no analytics event is
            // logged. Errors of any other type log just errorCode and errorValue.
            if (googleErrorCode != 1 && googleErrorCode == 2) {
                bundle.putInt("googleErrorCode", googleErrorCode);
                bundle.putString("googleErrorValue", billingException.googleErrorValue());
            } else {
                bundle = null;
            }

            // Codes 5 and 6 are also recorded in Crashlytics, whether or not the analytics event
            // is sent.
            if (googleErrorCode == 5 || googleErrorCode == 6) {
                FirebaseCrashlytics.getInstance().recordException(error);
            }
        }

        if (bundle != null) {
            FirebaseAnalytics.getInstance(this).logEvent("IAP_billing_error", bundle);
        }

    }

    @Override
    public void onBillingInit() {
        // When billing reports ready after the screen has begun finishing, nothing is set up.
        if (!this.isFinishing()) {
            // Read from the manager on every init, replacing any value restored in onCreate.
            this.currentProductId = this.premiumManager.getSubscribedProductId();
            // Keys the SKU details by product id. Guava's uniqueIndex throws if two details share
            // an id, and a cell whose id has no entry is given null.
            Map<String, SkuDetails> products = Maps.uniqueIndex(this.billing.getSkuDetails("subs", this.premiumManager.getPremiumProductIds()), PremiumManager.productIdExtractor);
            SubscriptionCell[] cells = this.subscriptionCells;
            int count = cells.length;

            for(int i = 0; i < count; ++i) {
                final SubscriptionCell subscriptionCell = cells[i];
                subscriptionCell.setup((SkuDetails)products.get(subscriptionCell.getProductId()));
                subscriptionCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignore taps while a change is already running
                        if (!PremiumChangeSubscriptionActivity.this.purchaseInProgress) {
                            PremiumChangeSubscriptionActivity.this.purchaseInProgress = true;
                            // currentProductId is read at tap time, so it is the product set by
                            // the latest onBillingInit.
                            PremiumChangeSubscriptionActivity.this.billing.upgradeSubscription(PremiumChangeSubscriptionActivity.this, PremiumChangeSubscriptionActivity.this.currentProductId, subscriptionCell.getProductId(), (String)null);
                        }

                    }
                });
            }

            this.updateCheckedState();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(layout.activity_premium_change_subscriptions);
        if (savedInstanceState != null) {
            this.currentProductId = savedInstanceState.getString("subscription");
        }

        this.billing = (this.premiumManager = PremiumManager.getInstance(this)).getBilling();
        this.toolbar = (Toolbar)this.findViewById(id.toolbar);
        this.setSupportActionBar(this.toolbar);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(this.getString(string.premium_settings_manage_sub));
        }

        for(int i = 0; i < subscriptionCellIds.length; ++i) {
            int cellId = subscriptionCellIds[i];
            this.subscriptionCells[i] = (SubscriptionCell)this.findViewById(cellId);
        }

        TagManager.ga().screen("Premium_subscription").tag();
        BatchTracker.INSTANCE.trackPageVisit("Premium_subscription");
        // Registered after the cell views are looked up, because onBillingInit fills those views
        // in.
        this.billing.addBillingHandler(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.billing != null) {
            this.billing.removeBillingHandler(this);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onProductConsumed(String productId, TransactionDetails details) {
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // The label is Premium_Subscription_Changed_To_ followed by details.productId; the
        // productId argument itself is not used.
        TagManager.ga().event(Category.CRM, "Premium").label("Premium_Subscription_Changed_To_" + details.productId).tag();
        Bundle bundle = new Bundle();
        bundle.putString("productId", details.productId);
        FirebaseAnalytics.getInstance(this).logEvent("Premium_purchase", bundle);
        this.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate, although onBillingInit overwrites it.
        outState.putString("subscription", this.currentProductId);
    }
}
