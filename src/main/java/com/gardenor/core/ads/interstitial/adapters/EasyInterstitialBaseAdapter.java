/*
 * Base for interstitial sources: keeps the application context and a per-adapter ignore timeout,
 * in milliseconds, that the background delegate compares with the time since the last recorded
 * interstitial. Subclasses call onInterstitialLoaded to record that time.
 */
package com.gardenor.core.ads.interstitial.adapters;

import android.content.Context;

import com.gardenor.core.ads.interstitial.interfaces.EasyInterstitialListener;
import com.gardenor.core.ads.interstitial.managers.EasyInterstitialManager;

public abstract class EasyInterstitialBaseAdapter {

	protected Context mContext;
	/**
	 * At 0, any positive elapsed time allows a new load.
	 */
	protected long mIgnoreTimeout=0;

	public EasyInterstitialBaseAdapter(Context context){
		mContext = context.getApplicationContext();
	}

	public long getIgnoreTimeout() {
		return mIgnoreTimeout;
	}

	public abstract void loadInterstitial(Context context, EasyInterstitialListener listener);
	
	public abstract void onDestroy();

	public void onInterstitialLoaded() {
		EasyInterstitialManager.getInstance(mContext).onInterstitialLoaded();
	}

	public void setIgnoreTimeout(long ignoreTimeout) {
		mIgnoreTimeout = ignoreTimeout;
	}

}
