package com.gardenor.core.ads.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.gardenor.core.ads.interfaces.EasyBannerArgs;
import com.gardenor.core.ads.interfaces.EasyBannerListener;

/**
 * A view that loads banners into its children, with one subclass per ad source.
 */
public abstract class EasyBannerContainer extends FrameLayout {

    public EasyBannerContainer(Context context) {
        super(context);
    }

    public EasyBannerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EasyBannerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Closes the banners shown.
     */
    public abstract void close();

    /**
     * Loads banners with the given args; the listener hears of each banner's outcome.
     */
    public abstract void loadBanners(EasyBannerListener bannerListener, EasyBannerArgs... bannerArgs);

    /**
     * Releases the banners when the host goes away.
     */
    public void onDestroy() {
    }
}
