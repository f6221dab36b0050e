// Stand-in for the Localytics SDK (not served): the messaging callbacks an app listener answers.
package com.localytics.android;

import androidx.core.app.NotificationCompat;

public interface MessagingListenerV2 {
    boolean localyticsShouldDeeplink(String deeplink);

    boolean localyticsShouldShowPushNotification(PushCampaign campaign);

    NotificationCompat.Builder localyticsWillShowPushNotification(NotificationCompat.Builder notificationBuilder, PushCampaign campaign);

    boolean localyticsShouldShowPlacesPushNotification(PlacesCampaign campaign);

    NotificationCompat.Builder localyticsWillShowPlacesPushNotification(NotificationCompat.Builder notificationBuilder, PlacesCampaign campaign);

    boolean localyticsShouldDelaySessionStartInAppMessages();

    boolean localyticsShouldShowInAppMessage(InAppCampaign campaign);

    InAppConfiguration localyticsWillDisplayInAppMessage(InAppCampaign campaign, InAppConfiguration inAppConfiguration);

    void localyticsDidDisplayInAppMessage();

    void localyticsWillDismissInAppMessage();

    void localyticsDidDismissInAppMessage();
}
