package com.gardenor.core.ads.smart.interfaces;

import com.smartadserver.android.library.ui.SASAdView;

/**
 * Decides whether a click on a Smart ad view is handled by the app instead of the SDK.
 */
public interface EasySASAdClickHandler<T extends SASAdView & IEasyCustomSASAdView> {
    /**
     * @return true when the app handled the url itself.
     */
    boolean shouldOverrideLink(T adView, String url, boolean isMRAID);
}
