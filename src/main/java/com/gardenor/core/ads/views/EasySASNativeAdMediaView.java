/*
 * Makes the native ad's media view follow the physical device rotation while its video plays full
 * screen. enableRotationOnFullScreen installs a banner listener that owns an
 * OrientationEventListener. On video event 9 the listener saves the activity's requested
 * orientation and starts listening. On event 10 it stops listening and puts back the saved
 * orientation. The other banner callbacks do nothing.
 */
package com.gardenor.core.ads.views;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.OrientationEventListener;

import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASBannerView;
import com.smartadserver.android.library.ui.SASNativeAdMediaView;
import com.gardenor.util.context.ContextUtil;

public class EasySASNativeAdMediaView extends SASNativeAdMediaView {
    public EasySASNativeAdMediaView(Context p_context) {
        super(p_context);
    }

    public EasySASNativeAdMediaView(Context p_context, AttributeSet p_attrs) {
        super(p_context, p_attrs);
    }

    public void enableRotationOnFullScreen()
    {
        setBannerListener(new SASBannerView.BannerListener() {
            // Last computed orientation, kept while the device is held upside down
            int newOrientation;
            // The activity is looked up once, when the listener object is created, and is reused
            // by both the orientation callback and the video-event callback.
            Activity activity = ContextUtil.toActivity(getContext());
            OrientationEventListener mOrientationEventListener = new OrientationEventListener(getContext()) {
                @Override
                public void onOrientationChanged(int degrees) {
                    // The ranges are 316–360 and 0–45 for portrait, 46–135 for reverse landscape,
                    // and 226–315 for landscape. For example, 100 degrees gives reverse landscape.
                    // A reading of 136–225 matches no branch, so the previous value stays.
                    // Android's unknown reading of -1 (device lying flat) satisfies degrees <= 45,
                    // so it counts as portrait.
                    if (degrees > 315 || degrees <= 45) {
                        // PORTRAIT
                        newOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    } else if (degrees <= 135) {
                        // REVERSE LANDSCAPE
                        newOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    } else if (degrees > 225) {
                        // LANDSCAPE
                        newOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    }

                    // The sensor reports many times per second, so the orientation is requested
                    // only when it actually differs from the current one.
                    if (activity.getRequestedOrientation() != newOrientation)
                         activity.setRequestedOrientation(newOrientation);
                }
            };

            // Holds the orientation requested before full screen, so that it can be restored when
            // the video exits.
            int orientation;

            @Override
            public void onBannerAdLoaded(SASBannerView sasBannerView, SASAdElement adElement) {

            }

            @Override
            public void onBannerAdFailedToLoad(SASBannerView sasBannerView, Exception e) {

            }

            @Override
            public void onBannerAdClicked(SASBannerView sasBannerView) {

            }

            @Override
            public void onBannerAdExpanded(SASBannerView sasBannerView) {

            }

            @Override
            public void onBannerAdCollapsed(SASBannerView sasBannerView) {

            }

            @Override
            public void onBannerAdClosed(SASBannerView sasBannerView) {

            }

            @Override
            public void onBannerAdResized(SASBannerView sasBannerView) {

            }

            @Override
            public void onBannerAdVideoEvent(SASBannerView sasBannerView, int videoEvent) {
                // 9: video entering full screen, 10: video exited full screen
                if (videoEvent == 9) {
                    // The orientation must be saved before the sensor listener is enabled, because
                    // the listener overwrites the requested orientation as soon as it fires.
                    orientation = activity.getRequestedOrientation();
                    mOrientationEventListener.enable();
                } else if (videoEvent == 10) {
                    // Listening stops first, so a late sensor reading cannot override the restored
                    // orientation.
                    mOrientationEventListener.disable();
                    if (activity.getRequestedOrientation() != orientation)
                        activity.setRequestedOrientation(orientation);
                }
            }
        });
    }
}
