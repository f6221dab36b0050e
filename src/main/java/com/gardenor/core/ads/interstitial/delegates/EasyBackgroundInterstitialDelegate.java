package com.gardenor.core.ads.interstitial.delegates;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.gardenor.core.ads.interstitial.interfaces.IEasyInterstitialActivity;
import com.gardenor.core.ads.interstitial.managers.EasyInterstitialManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * To enable interstitial when the application comes back to the foreground, this delegate loads a new
 * interstitial on enter, unless the adapter's ignore timeout has not yet elapsed since the last
 * interstitial or an ignore instruction was called.
 *
 */
public class EasyBackgroundInterstitialDelegate extends EasyInterstitialDelegate {

	/**
	 * Static, so one ignore call applies to whichever activity next comes to the foreground.
	 */
	private static AtomicBoolean sIgnoreNext = new AtomicBoolean(false);

	/**
	 * Prevent showing the interstitial advertisement next time the user enters the application.
	 */
	public static void ignoreNextInterstitial() {
		sIgnoreNext.set(true);
	}

    public EasyBackgroundInterstitialDelegate(@NonNull IEasyInterstitialActivity activity) {
        super(activity);
    }

	@Override
	public void onAppEventReceived(@NonNull String eventName, @NonNull String data) {
		// Events are not forwarded to the activity here
	}

	@Override
	public void onBecameForeground(Activity activity, long delayFromStop) {
		long now = System.currentTimeMillis();
		long lastInterTimestamp = EasyInterstitialManager.getInstance(activity).getLastInterTimestamp();
		// getAndSet runs first, so the ignore flag is cleared on every foreground entry even when
		// a later condition fails. Example: with a 60000 ms timeout and the last load at 1000, a
		// load happens only once now exceeds 61000.
		if (!sIgnoreNext.getAndSet(false) && !mInterInProgress && mInterstitialAdapter != null
				&& activity instanceof IEasyInterstitialActivity
				&& ((IEasyInterstitialActivity) activity).canLaunchInterstitial()
				&& now - lastInterTimestamp > mInterstitialAdapter.getIgnoreTimeout()) {
			mInterstitialAdapter.loadInterstitial(activity, this);
		}
		else {
			// Every refused case still reports an outcome to the activity.
			onNoInterstitialToLoad();
		}
	}

	@Override
	public void onInterstitialClicked() {
	    // The flag is set before forwarding, so the next foreground entry, such as returning from
	    // the clicked ad, loads no interstitial.
	    ignoreNextInterstitial();
		super.onInterstitialClicked();
	}

}
