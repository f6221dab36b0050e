/*
 * Handles Localytics messaging callbacks so that in-app campaigns whose trimmed name starts with
 * "silent" are never displayed and are acted on in code instead. Push and places notifications
 * pass through unchanged, and deeplinks are declined. For a silent campaign while the app is in
 * the foreground, the impression is tagged as a click. Then either the rate manager runs, when the
 * name ends with presentSystemRateView, or the subclass hook onSilentInApp runs.
 */
package com.gardenor.core.localytics;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.localytics.android.InAppCampaign;
import com.localytics.android.InAppConfiguration;
import com.localytics.android.Localytics;
import com.localytics.android.MessagingListenerV2;
import com.localytics.android.PlacesCampaign;
import com.localytics.android.PushCampaign;
import com.gardenor.core.application.managers.EasyApplicationStateManager;
import com.gardenor.core.rate.manager.EasyRateManager;

public abstract class SilentPushMessagingListener implements MessagingListenerV2 {
    /**
     * Matched case-sensitively against the start of the trimmed campaign name.
     */
    public static final String SILENT_PUSH_PREFIX_ID = "silent";

    private Application mApplication;

    public SilentPushMessagingListener(Application application) {
        mApplication = application;
    }


    @Override
    public boolean localyticsShouldDeeplink(@NonNull String deeplink) {
        // Returning false tells the SDK not to open campaign deeplinks itself.
        return false;
    }

    @Override
    public boolean localyticsShouldShowPushNotification(@NonNull PushCampaign campaign) {
        return true;
    }

    @NonNull
    @Override
    public NotificationCompat.Builder localyticsWillShowPushNotification(@NonNull NotificationCompat.Builder notificationBuilder, @NonNull PushCampaign campaign) {
        return notificationBuilder;
    }

    @Override
    public boolean localyticsShouldShowPlacesPushNotification(@NonNull PlacesCampaign campaign) {
        return true;
    }

    @NonNull
    @Override
    public NotificationCompat.Builder localyticsWillShowPlacesPushNotification(@NonNull NotificationCompat.Builder notificationBuilder, @NonNull PlacesCampaign campaign) {
        return notificationBuilder;
    }

    @Override
    public boolean localyticsShouldDelaySessionStartInAppMessages() {
        return false;
    }

    @Override
    public boolean localyticsShouldShowInAppMessage(@NonNull InAppCampaign campaign) {
        // Because of the trim, " silent_presentSystemRateView " still passes both the prefix and
        // the suffix checks.
        final String campaignName = campaign.getName().trim();
        final boolean isSilent = isSilentInApp(campaignName);
        // In the background a silent campaign is neither tagged nor handled, yet the return below
        // still hides it.
        if (isSilent && !EasyApplicationStateManager.get(mApplication).isAppInBackground()) {
            // silent campaigns are tagged as clicked and handled here, but never displayed
            Localytics.tagInAppImpression(campaign, Localytics.ImpressionType.CLICK);
            if (isRatingPopupSilentlyAsked(campaignName)) {
                onRatingPopupSilentlyAsked(mApplication, campaign);
            } else {
                onSilentInApp(campaign);
            }
        }
        // Non-silent campaigns display normally, while silent ones are suppressed whether or not
        // they were handled.
        return !isSilent;
    }

    /**
     * Overridable hook that by default hands off to EasyRateManager.launchIfNeeded.
     */
    protected void onRatingPopupSilentlyAsked(Application application, @NonNull InAppCampaign campaign) {
        EasyRateManager.get(application).launchIfNeeded();
    }

    protected abstract void onSilentInApp(@NonNull InAppCampaign campaign);

    @NonNull
    @Override
    public InAppConfiguration localyticsWillDisplayInAppMessage(@NonNull InAppCampaign campaign, @NonNull InAppConfiguration inAppConfiguration) {
        return inAppConfiguration;
    }

    @Override
    public void localyticsDidDisplayInAppMessage() {

    }

    @Override
    public void localyticsWillDismissInAppMessage() {

    }

    @Override
    public void localyticsDidDismissInAppMessage() {

    }

    public static boolean isSilentInApp(String campaignName) {
        return !TextUtils.isEmpty(campaignName) && campaignName.startsWith(SILENT_PUSH_PREFIX_ID);
    }

    /**
     * Checks only the suffix. The listener calls it right after the silent-prefix check, so both
     * must hold to reach the rating path.
     */
    public static boolean isRatingPopupSilentlyAsked(String campaignName) {
        return !TextUtils.isEmpty(campaignName) && campaignName.endsWith("presentSystemRateView");
    }
}
