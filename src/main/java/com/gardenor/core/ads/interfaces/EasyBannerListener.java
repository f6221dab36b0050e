package com.gardenor.core.ads.interfaces;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Callbacks for one banner load. Only onNoBannerToLoad may receive a null view, and onBannerError
 * may receive a null error.
 */
public interface EasyBannerListener {

	/**
	 * Called when the banner has finished loading.
	 * @param view The view used to load the banner.
	 */
	void onBannerLoaded(@NonNull View view);

	/**
	 * Called when there is no banner to load.
	 * @param view the view to use. Can be null.
	 */
	void onNoBannerToLoad(@Nullable View view);

	/**
	 * Called when an error occurs while loading the banner
	 * @param view The view used to load the banner.
	 * @param error the error that occurred. Can be null.
	 */
	void onBannerError(@NonNull View view, @Nullable Throwable error);

	/**
	 * Called when the ad is clicked
	 * @param view The view used to load the banner.
	 */
	void onBannerClicked(@NonNull View view);

	/**
	 * Called for custom events fired by the ad
	 * @param view The view used to load the banner.
	 * @param eventName the name of the event
	 * @param data the event data
	 */
	void onBannerEvent(@NonNull View view, @NonNull String eventName, @NonNull String data);
}
