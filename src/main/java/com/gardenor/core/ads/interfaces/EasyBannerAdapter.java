package com.gardenor.core.ads.interfaces;

import android.content.res.Configuration;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Simple abstract class to allow banner managers to handle interacting with different banner sources/providers.
 *
 */
public abstract class EasyBannerAdapter<V extends View, A extends EasyBannerArgs> implements EasyAdAdapter {

    /**
     * These class tokens let a manager pick this adapter for a given view and args without knowing
     * V and A at compile time.
     */
    protected Class<V> mBannerClass;
    protected Class<A> mArgsClass;

    protected EasyBannerAdapter(@NonNull Class<V> bannerClass, @NonNull Class<A> argsClass) {
        mBannerClass = bannerClass;
        mArgsClass = argsClass;
    }

    /**
     * Load the banner
     * @param banner The banner view to initialise
     * @param args The adapter-specific parameters for the banner
     * @param listener The listener notified of the banner events
     */
    public abstract void loadBanner(@NonNull V banner, @NonNull A args, EasyBannerListener listener);

    /**
     * Default.GONE - simplest implementation that hides the ad.
     * Subclasses with specific destruction rules can override
     * @param banner The banner to destroy
     */
    public void closeBanner(V banner) {
        banner.setVisibility(View.GONE);
    }

	/**
	 * Additional callback called from container when the configuration changes.
	 *
	 * @param banner        The banner to update
	 * @param newConfig     The new device configuration
	 */
	public void onConfigurationChanged(V banner, Configuration newConfig) {
	}
	
	/**
	 * Perform any necessary cleanup when the banner is being destroyed.
	 * @param banner The banner that is being destroyed
	 */
	public void onDestroy(V banner) {
		
	}

    /**
     * Matching is by runtime type, so subclasses of the banner class are also accepted. A null
     * banner is never handled, because isInstance(null) is false.
     */
    public boolean handlesBanner(View banner) {
        return mBannerClass.isInstance(banner);
    }

    /**
     * Same runtime-type rule as handlesBanner: args subclasses match, and null args never do.
     */
    public boolean handlesArgs(EasyBannerArgs args) {
        return mArgsClass.isInstance(args);
    }
}
