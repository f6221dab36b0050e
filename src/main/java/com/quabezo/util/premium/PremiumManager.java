package com.quabezo.util.premium;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.google.common.base.Function;
import com.google.common.collect.Iterators;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quabezo.R;
import com.quabezo.api.web.JVApiService;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.premium.Signature;
import com.quabezo.models.api.premium.SignatureStatus;
import com.quabezo.models.api.videos.Video;
import com.quabezo.ui.activity.PremiumModalActivity;
import com.gardenor.analytics.TagManager;
import com.gardenor.analytics.ga.Category;
import com.gardenor.analytics.ga.event.GAEventTag;
import com.gardenor.core.application.managers.EasyApplicationStateManager;
import com.gardenor.core.iab.EasyInAppBilling;
import com.gardenor.core.iab.IBillingSecurity;
import com.gardenor.core.iab.IBillingSignatureResponse;
import com.gardenor.core.iab.models.SkuDetails;
import com.gardenor.core.iab.models.TransactionDetails;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import app.data2.ApiFactory;
import network.NetworkQuality;
import network.NetworkQualityMonitor;
import app.ui.pager.ActionSnackbarCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class PremiumManager implements IBillingSecurity, EasyApplicationStateManager.EasyApplicationStateListener {
    private static final String TAG = "PremiumManager";
    private static final Object lock = new Object();

    @SuppressLint("StaticFieldLeak")
    private static PremiumManager instance;

    private PremiumDownloadManager downloadManager;
    private ConnectivityManager connectivityManager;
    private final FirebaseAnalytics analytics;
    private NetworkQualityMonitor networkQualityMonitor;
    private EasyInAppBilling billing;
    private SharedPreferences preferences;
    private JVApiService apiService;
    private String defaultVideoQuality;
    private String[] premiumProductIds;
    private AtomicBoolean signatureValid;
    private Queue<ActionSnackbarCallback> pendingSnackbars = new ArrayDeque<>();
    private ActionSnackbarCallback currentSnackbar;

    /**
     * If the product is non-null and the user is subscribed to it, returns true.
     *
     * @param productId The subscription ID.
     * @return True if the product is valid and the user is subscribed to it.
     */
    private boolean isSubscribed(String productId) {
        return billing != null && productId != null && billing.isSubscribed(productId);
    }

    /**
     * Verifies a premium subscription's signature.
     *
     * @param productId The subscription's ID.
     */
    private void verifySubscriptionSignature(String productId) {
        TransactionDetails transactionDetails = billing.getSubscriptionTransactionDetails(productId);
        if (transactionDetails != null) {
            validateSignature(new Signature(transactionDetails.purchaseInfo.signature, transactionDetails.purchaseInfo.responseData), new IBillingSignatureResponse() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure() {
                    signatureValid.set(false);
                    resetPremium();
                    analytics.logEvent("IAP_signature_failed", new Bundle());
                }
            });
        }
    }

    /**
     * Callback invoked when the user confirms the download of a content.
     *
     * @param activity    The used activity.
     * @param contentBean The content to download.
     * @param view        The attached view for showing the snackbar.
     * @param sku         The Analytics 54 dimension.
     * @param dialog      The dialog.
     * @param which       The action that was done.
     */
    private void onDownloadConfirmed(Activity activity, JVContentBean contentBean, View view, String sku, DialogInterface dialog, int which) {
        startDownload(activity, contentBean, view, true, sku);
        dialog.dismiss();
    }

    /**
     * Callback invoked when the user cancels the download of a content.
     *
     * @param dialog The dialog.
     * @param which  The action that was done.
     */
    private static void onDownloadCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Shows a snackbar.
     *
     * @param snackbar The snackbar.
     */
    private void showSnackbar(@NonNull ActionSnackbarCallback snackbar) {
        synchronized (lock) {
            if (currentSnackbar != null && currentSnackbar.isShowing()) {
                pendingSnackbars.add(snackbar);
            }
            else {
                currentSnackbar = snackbar;
                snackbar.show();
            }
        }
    }

    /**
     * Resets the subscription.
     */
    private void resetPremium() {
        savePremiumState(false, null);
    }

    /**
     * Saves the premium's state.
     *
     * @param isPremium The premium's state.
     * @param sku       The premium's SKU.
     */
    private void savePremiumState(boolean isPremium, String sku) {
        boolean wasPremium = preferences.getBoolean("isPremium", false);
        SharedPreferences.Editor editor = preferences.edit().putBoolean("isPremium", isPremium);
        // If the SKU is null, the premium has been reset
        if (sku == null) {
            editor.remove("premiumProductId");
        }
        else {
            editor.putString("premiumProductId", sku);
        }
        editor.apply();

        /*
         * Saves the user's status in Crashlytics.
         */
        FirebaseCrashlytics.getInstance().setCustomKey("Premium", isPremium);

        /*
         * Save to Google Analytics the subscription status.
         */
        if (isPremium && !wasPremium) {
            TagManager.ga().event(Category.E_COMMERCE, "Premium")
                    .label("Premium_Activated")
                    .customDimens(50, "Premium")
                    .tag();
        }
        else if (!isPremium && wasPremium) {
            TagManager.ga().event(Category.E_COMMERCE, "Premium")
                    .label("Premium_Deactivated")
                    .customDimens(50, "Free")
                    .tag();
        }
    }

    /**
     * Starts the download of content.
     * - If there is no netowrk, shows a warning toast.
     * - If the network is metered and the user didn't confirm the download, a dialog is shown, asking confirm.
     * - Otherwise, starts the download.
     *
     * @param activity         The used activity.
     * @param realmJvContentBean The content to download.
     * @param view             The View for showing the snackbar.
     * @param confirmedMetered Flag that shows if the user confirmed the download on metered network.
     * @param sku              The Analytics 54 dimension.
     */
    private void startDownload(Activity activity, @NonNull JVContentBean realmJvContentBean, View view, boolean confirmedMetered, String sku) {
        if (isPremium()) {
            if (downloadManager.isDownloading(realmJvContentBean.getId())) return;

            /*
             * If there is not active network, show a toast.
             */
            if (connectivityManager.getActiveNetworkInfo() == null) {
                Toast.makeText(activity, R.string.premium_network_error, Toast.LENGTH_SHORT).show();
            }

            /*
             * If the user confirmed the download or the active network is not metered, start the download.
             */
            else if (confirmedMetered || !connectivityManager.isActiveNetworkMetered()) {
                String prefix = activity.getString(getDownloadPrefixResId(realmJvContentBean));
                String text = activity.getString(R.string.download_toast, prefix);

                JVBean.BeanInfo contentInfo = new JVBean.BeanInfo(realmJvContentBean);
                downloadManager.startDownload(contentInfo);
                showSnackbar(new ActionSnackbarCallback(activity, view == null ? activity.findViewById(android.R.id.content) : view, text) {
                    @Override
                    public void onActionDismissed() {
                        downloadManager.cancelDownload(contentInfo, sku);
                    }

                    @Override
                    public void onDismissedWithoutAction() {
                        // Now enqueue the definitive download process
                        String typeString = null;
                        if (realmJvContentBean instanceof Video) typeString = "Video";
                        else if (Config.hasType(realmJvContentBean.getType()))
                            typeString = Config.getTypeName(realmJvContentBean.getType());
                        downloadManager.startDownloadWorker(activity, contentInfo, sku, typeString);
                    }

                    @Override
                    public void onDismissed(Snackbar transientBottomBar, int event) {
                        synchronized (lock) {
                            if (currentSnackbar == this) {
                                currentSnackbar = null;
                            }
                        }
                        super.onDismissed(transientBottomBar, event);
                        ActionSnackbarCallback next = pendingSnackbars.poll();
                        while (next != null) {
                            if (actionClicked) {
                                next.onActionDismissed();
                            }
                            else {
                                next.onDismissedWithoutAction();
                            }
                            next = pendingSnackbars.poll();
                        }
                    }
                });
            }
            /*
             * If metered, show a warning dialog.
             */
            else {
                new AlertDialog.Builder(activity)
                        .setMessage(R.string.premium_warning_metered)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> onDownloadConfirmed(activity, realmJvContentBean, view, sku, dialog, which))
                        .setNegativeButton(android.R.string.no, (dialog, which) -> onDownloadCancelled(dialog, which))
                        .create()
                        .show();
            }
        }
        else {
            GAEventTag.GAEventTagBuilder gaEvent = TagManager.ga().event(Category.E_COMMERCE, "Premium");
            if (realmJvContentBean instanceof Video) {
                gaEvent.label("Download_Video_Free")
                        .customDimens(54, sku)
                        .tag();
            }
            else {
                int type = realmJvContentBean.getType();
                if (Config.hasType(type)) {
                    gaEvent.label("Download_" + Config.getTypeName(type) + "_Free")
                            .customDimens(54, sku)
                            .tag();
                }
            }
            PremiumModalActivity.startWithArray(activity, R.array.premium_offline);
        }
    }

    /**
     * Validates the signature.
     *
     * @param signature The signature to validate.
     * @param callback  The callback to use when the response is received.
     */
    private void validateSignature(@NonNull Signature signature, @NonNull final IBillingSignatureResponse callback) {
        apiService.validateSignature(signature)
                .enqueue(new Callback<SignatureStatus>() {
                    @Override
                    public void onResponse(@NonNull Call<SignatureStatus> call, @NonNull Response<SignatureStatus> response) {
                        if (response.isSuccessful()) {
                            callback.onSuccess();
                        }
                        else {
                            Log.w(TAG, "Signature validation error " + response.message());
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<SignatureStatus> call, @NonNull Throwable t) {
                        Log.w(TAG, "Signature validation error", t);
                        callback.onFailure();
                    }
                });
    }

    /**
     * Consumes a session for the premium incitation view.
     */
    private void consumeIncitationSession() {
        preferences.edit()
                .putInt("sessionsUntilIncitationView", preferences.getInt("sessionsUntilIncitationView", 0) - 1)
                .apply();
    }

    /**
     * A new session starts (splash screen): the premium state is checked and saved again, which
     * also starts the once-per-process signature check.
     */
    public void onSessionStarted() {
        isPremium();
    }

    private PremiumManager(@NonNull Context context) {
        downloadManager = PremiumDownloadManager.getInstance(context);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        analytics = FirebaseAnalytics.getInstance(context);
        networkQualityMonitor = NetworkQualityMonitor.getInstance();
        billing = new EasyInAppBilling(context, "gardenor_merchant_id", this);
        preferences = context.getSharedPreferences("premium", Context.MODE_PRIVATE);
        apiService = ApiFactory.createApiService(context, ApiFactory.createHttpClient(context));
        defaultVideoQuality = context.getResources().getStringArray(R.array.video_qualities)[0];
        premiumProductIds = context.getResources().getStringArray(R.array.premium_ids);
        EasyApplicationStateManager.get(context).addStateListener(this);
    }

    /**
     * Returns the content's prefix string res ID.
     *
     * @param contentBean The content to check.
     * @return The content's prefix string res ID.
     */
    private int getDownloadPrefixResId(JVContentBean contentBean) {
        if (contentBean.getCategory() == 13) return R.string.download_video_prefix;
        else if (contentBean.getType() == 56) return R.string.download_test_prefix;
        else if (contentBean.getType() == 104 || contentBean.getType() == 74)
            return R.string.download_wiki_prefix;
        else return R.string.download_other_prefix;
    }

    public static final Function<SkuDetails, String> productIdExtractor = new Function<SkuDetails, String>() {
        @Override
        public String apply(SkuDetails input) {
            return input == null ? null : input.productId;
        }
    };

    /**
     * Returns the instance of the premium manager.
     *
     * @param context The current context.
     * @return The instance of the premium manager.
     */
    public static synchronized PremiumManager getInstance(@NonNull Context context) {
        if (instance == null) instance = new PremiumManager(context);
        return instance;
    }

    /**
     * Returns true if the user should see the sponsored articles,
     * i.e. is not premium or did not remove them.
     */
    public boolean shouldShowSponsored() {
        return !isPremium() || !isSponsoRemoved();
    }

    public void resetIncitationSessions() {
        preferences.edit()
                .putInt("sessionsUntilIncitationView", 20)
                .apply();
    }

    /**
     * Returns true is the user is currently offline.
     */
    public boolean isOffline() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        NetworkQuality quality = networkQualityMonitor.getCurrentQuality();
        boolean isOffline = networkInfo == null || !networkInfo.isConnected() || quality == NetworkQuality.POOR;
        FirebaseCrashlytics.getInstance().setCustomKey("Offline", isOffline);
        return isOffline;
    }

    /**
     * Returns true if the user is premium, and saves the premium state.
     */
    public boolean isPremium() {
        boolean isPremium = false;
        if (billing != null && (signatureValid == null || signatureValid.get())) {
            for (String productId : Arrays.asList(premiumProductIds)) {
                if (billing.isSubscribed(productId) || billing.isPurchased(productId)) {
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    // Only check signature once
                    boolean isOffline = networkInfo == null || !networkInfo.isConnected();
                    if (!isOffline && signatureValid == null) {
                        signatureValid = new AtomicBoolean(true);
                        new Thread(() -> verifySubscriptionSignature(productId)).start();
                    }
                    isPremium = true;
                    savePremiumState(true, productId);
                    break;
                }
            }
        }

        if (!isPremium) {
            resetPremium();
        }

        return isPremium;
    }

    @Override
    public void onBecameForeground(Activity activity, long timePeriod) {
        consumeIncitationSession();
    }

    @Override
    public void onBecameBackground() {

    }

    /**
     * Returns true if the user removed the ads from the application.
     */
    public boolean isAdsRemoved() {
        return preferences.getBoolean("removeAds", true);
    }

    /**
     * Returns true if the user removed the comments from the articles.
     */
    public boolean areCommentsRemoved() {
        return preferences.getBoolean("removeComments", false);
    }

    /**
     * Returns true if the user removed the sponsored articles from the application.
     */
    public boolean isSponsoRemoved() {
        return preferences.getBoolean("removeSponso", false);
    }

    public void setAdsRemoved(boolean removeAds) {
        preferences.edit().putBoolean("removeAds", removeAds).apply();
    }

    public void setCommentsRemoved(boolean removeComments) {
        preferences.edit().putBoolean("removeComments", removeComments).apply();
    }

    public void setSponsoRemoved(boolean removeSponso) {
        preferences.edit().putBoolean("removeSponso", removeSponso).apply();
    }

    /**
     * Sets the video quality to use.
     *
     * @param quality The video quality to use.
     */
    public void setVideoQuality(@NonNull String quality) {
        preferences.edit().putString("videoQuality", quality).apply();
    }

    /**
     * Returns the video quality to use.
     */
    public String getVideoQuality() {
        return preferences.getString("videoQuality", defaultVideoQuality);
    }

    /**
     * Returns true if ads should be shown.
     */
    public boolean shouldShowAds() {
        if (isPremium()) {
            return !isAdsRemoved();
        } else {
            return true;
        }
    }

    /**
     * Returns true if the layout for empty views should show the Swipe-Left tutorial.
     */
    public boolean shouldShowEmptyViewTutorial() {
        return preferences.getBoolean("showEmptyViewTutorial", true);
    }

    /**
     * Returns true is the "Premium" action should be shown in the Options Menu.
     */
    public boolean shouldShowIncitation() {
        return !isPremium() && preferences.getInt("sessionsUntilIncitationView", 0) <= 0;
    }

    /**
     * Returns true if comments should be shown.
     */
    public boolean shouldShowComments() {
        return !isPremium() || !areCommentsRemoved();
    }

    /**
     * Returns true if the dummy product SKU is used.
     *
     * @return True if a dummy product SKU is used, false otherwise.
     */
    public boolean isDummyProductUsed() {
        return preferences.getBoolean("useDummyProduct", false);
    }

    public SparseArray<String> getAnalyticsDimensions() {
        SparseArray<String> analyticsDimensions = new SparseArray<>(2);
        boolean isPremium = preferences.getBoolean("isPremium", false);
        analyticsDimensions.put(50, isPremium ? "Premium" : "Free");
        if (isPremium) {
            if (preferences.contains("premiumProductId")) {
                analyticsDimensions.put(51, preferences.getString("premiumProductId", null));
            }
            analyticsDimensions.put(55, isAdsRemoved() ? "Ads_off" : "Ads_on");
            analyticsDimensions.put(56, isSponsoRemoved() ? "Sponso_off" : "Sponso_on");
            analyticsDimensions.put(57, areCommentsRemoved() ? "Comments_off" : "Comments_on");
        }
        return analyticsDimensions;
    }

    /**
     * Downloads a content bean.
     *
     * @param activity         The used activity.
     * @param contentBean      The content bean to download.
     * @param sku              A string to be passed and logged to the Analytics 54 dimension, when the user tries to download a content (premium wall)
     *                         for example "From ArticlesAdapter" on the logbook.
     */
    public void downloadContent(Activity activity, @NonNull JVContentBean contentBean, View view, String sku) {
        startDownload(activity, contentBean, view, false, sku);
    }

    /**
     * Downloads a content bean and does not show any view.
     *
     * @param activity         The used activity.
     * @param contentBean      The content bean to download.
     * @param sku              A string to be passed and logged to the Analytics 54 dimension, when the user tries to download a content (premium wall)
     *                         for example "From ArticlesAdapter" on the logbook.
     */
    public void downloadContentNoView(Activity activity, @NonNull JVContentBean contentBean, String sku) {
        downloadContent(activity, contentBean, null, sku);
    }

    /**
     * Deletes a content bean. A snackbar is shown before the deletion.
     *
     * @param activity         The used activity.
     * @param contentBean      The bean to delete.
     */
    public void deleteContent(Activity activity, @NonNull JVContentBean contentBean) {
        showDeleteSnackbar(activity, contentBean, null);
    }

    /**
     * Shows a snackbar that explains that a content is being deleted, and
     * asks the user if he wants to cancel this process, or if he wants to keep the content.
     *
     * @param activity         The used activity.
     * @param contentBean      The bean to delete.
     * @param view             The parent view of the snackbar.
     */
    public void showDeleteSnackbar(Activity activity, @NonNull JVContentBean contentBean, View view) {
        String prefix = contentBean.getCategory() == 13 ? activity.getString(R.string.delete_video_toast) : activity.getString(R.string.delete_toast, activity.getString(getDownloadPrefixResId(contentBean)));
        ActionSnackbarCallback snackbarCallback;

        /*
         * Shows a snackbar and invokes the 'deleteBean' method if it is dismissed normally.
         */
        snackbarCallback = new ActionSnackbarCallback(activity, view == null ? activity.findViewById(android.R.id.content) : view, prefix) {
            @Override
            public void onDismissedWithoutAction() {
                JVBean.BeanInfo contentInfo = new JVBean.BeanInfo(contentBean);

                // Definitive delete
                String typeString = null;
                if (contentInfo.getCategory() == 13) {
                    typeString = "Video";
                } else if (Config.hasType(contentInfo.getType())) {
                    typeString = Config.getTypeName(contentInfo.getType());
                }

                downloadManager.deleteBean(activity, new JVBean.BeanInfo(contentBean), typeString);
            }

            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                synchronized (lock) {
                    if (currentSnackbar == this) {
                        currentSnackbar = null;
                    }
                }
                super.onDismissed(transientBottomBar, event);
                ActionSnackbarCallback next = pendingSnackbars.poll();
                while (next != null) {
                    if (actionClicked) {
                        next.onActionDismissed();
                    } else {
                        next.onDismissedWithoutAction();
                    }
                    next = pendingSnackbars.poll();
                }
            }
        };

        showSnackbar(snackbarCallback);
    }

    /**
     * Hides the empty view tutorial (Swipe-Left).
     */
    public void hideEmptyViewTutorial() {
        preferences.edit().putBoolean("showEmptyViewTutorial", false).apply();
    }

    /**
     * Returns the ID of the product the user is subscribed to, null if there is no subscription.
     *
     * @return The ID of the product the user is subscribed to, null if there is no subscription.
     */
    public String getSubscribedProductId() {
        return Iterators.tryFind(Iterators.forArray(premiumProductIds), this::isSubscribed).orNull();
    }

    public PremiumStatus getStatus() {
        return new PremiumStatus(isPremium(), shouldShowAds(), shouldShowSponsored(), shouldShowComments());
    }

    public EasyInAppBilling getBilling() {
        return billing;
    }

    public String[] getPremiumProductIds() {
        return premiumProductIds;
    }

    @Override
    public void verifyPurchaseSignature(String productId, String signedData, String signature, IBillingSignatureResponse callback) {
        validateSignature(new Signature(signature, signedData), callback);
    }

    public static class Placeholder {
    }
}
