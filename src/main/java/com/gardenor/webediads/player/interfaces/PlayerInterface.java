package com.gardenor.webediads.player.interfaces;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gardenor.webediads.player.models.PlayerEvent;
import com.gardenor.webediads.player.models.StepProcess;
import com.gardenor.webediads.player.models.tags.ga.CustomDimensions;
import com.gardenor.webediads.player.models.tags.ga.CustomMetrics;

/**
 * Host-side callbacks that the player layers use to report playback, ad and analytics events, and
 * to ask the host for layouts, extra data and advertising settings. The layers call onPlayerEvent
 * with a null Bundle unless a caller passes one. onTaggingGoogleAnalytics is called only when
 * Google Analytics IDs are configured.
 */
public interface PlayerInterface {

    /**
     * Callback fired when an action is done by user inside the player and analytics part needs to call an api
     * @param step step of the process (preroll, postroll or content)
     * @param playerEvent action done by the user
     * @param data additional data/params to send to backend if needed
     */
    void onPlayerEvent(StepProcess step, PlayerEvent playerEvent, Bundle data);

    /**
     * callback fired when player is at the end
     */
    void onPlayerEnd();

    /**
     * callback fired when main content video can't be played
     * @param what the type of error that has occurred
     * @param extra an extra code, specific to the error
     */
    void onMainContentVideoError(int what, int extra);

    /**
     * callback fired to send additionnal layout in postroll
     * @param step step of the process (preroll, postroll or content)
     * @return Fragment To be displayed in the postroll video
     */
    Fragment getAdditionalLayout(StepProcess step);

    /**
     * Callback fired when tagging of Google Analytics is done
     * @param customDimensions Custom Dimension provided by the SDK to send to Google Analytics
     * @param customMetrics Custom Metrics
     * @param eventCategory The Category Tag (ex: Tag)
     * @param eventAction The Action Tag (ex: start)
     * @param eventQuality The Video Playing Quality Tag
     */
    void onTaggingGoogleAnalytics(CustomDimensions customDimensions, CustomMetrics customMetrics, String eventCategory, String eventAction, String eventQuality);


    /**
     * callback fired to ask for additionnal datas for the player
     * @param type type of datas
     */
    void onExtraDataNeeded(String type);

    /**
     * Get the stored advertising id for the current device for the current app
     */
    String getAdvertisingId();

    /**
     * Callback fired for debug in SDK
     * @param className  the current classname which logs a message
     * @param message the message
     */
    void onDebug(@Nullable String className, String message);

    /**
     * callback fired to know if advertising Id has to be set to the optin-out mode (for preroll ads)
     * @return optin-out mode
     */
    @NonNull
    Boolean isAdvertisingOptOut();

    /**
     * Callback fired when the close button of the player is clicked
     */
    void onCloseButtonClicked();

    /**
     * Callback fired when the preroll loading was cancelled
     */
    void onCancelLoading();


}
