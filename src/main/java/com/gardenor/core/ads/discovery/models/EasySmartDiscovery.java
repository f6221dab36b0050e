/*
 * Discovery ad returned by the smart query and filled in by Gson, which adds an image URL and an
 * open-inside flag to the basic smart response. A click counts the click first. An http link that
 * is not set to open inside starts an ACTION_VIEW intent; every other link goes to the deep-link
 * resolver if one is registered. Starting to draw sends the pixel print.
 */
package com.gardenor.core.ads.discovery.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.gardenor.core.ads.smart.models.EasyBasicSmartResponse;
import com.gardenor.core.deeplink.exceptions.DeepLinkingException;
import com.gardenor.core.deeplink.manager.DeepLinkingManager;

public class EasySmartDiscovery extends EasyBasicSmartResponse implements IEasyDiscovery {
    private static final String LOG_TAG = EasySmartDiscovery.class.getSimpleName();

    //==============================================================================================
    // PRIVATE FIELDS
    //==============================================================================================

    @SerializedName("image")
    private String mImage;

    /**
     * Only the value 1 means open inside; any other number, a missing field included, means open
     * outside.
     */
    @SerializedName("openInside")
    private int mOpenInside;

    //==============================================================================================
    // PUBLIC API
    //==============================================================================================

    @Override
    public String getImageURL() {
        return mImage;
    }

    public boolean isOpenInside() {
        return mOpenInside == 1;
    }

    @Override
	public void onClick(Context context) {

		// The click is counted before the URL check, so it is recorded even when there is no link
		// to open.
		hitUrlCounter();

		String clickUrl = getClickUrl();
        if(TextUtils.isEmpty(clickUrl)) {
            return;
        }

		// The prefix check also matches https. An http link with open-inside set falls through to
		// the deep-link resolver.
		if (clickUrl.startsWith("http")) {
			if (!isOpenInside()) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
				context.startActivity(intent);
				return;
			}
		}

		// With no resolver registered, non-http links and open-inside links do nothing beyond the
		// counter hit.
		if (DeepLinkingManager.get().hasDeepLinkingResolver()) {
			try {
				DeepLinkingManager.get().getDeepLinkingResolver().openFromUri(context, Uri.parse(clickUrl), isOpenInside());
			} catch (DeepLinkingException e) {
				Log.e(LOG_TAG, "Could not open deep buttonParams: " + e.getUri());
			}
		}
	}

    //==============================================================================================
    // INTERFACE IMPLEMENTATION
    //==============================================================================================

    @Override
    public void onStartDrawing() {
        // Reached through EasyDiscoveryView.onStartDrawing, which fires once on the first nonzero
        // reveal.
        pixelPrint();
    }

    //==============================================================================================
    // SYSTEM
    //==============================================================================================

    @Override
    public String toString() {
        return "Discovery{" +
                "super.toString='" + super.toString() + '\'' +
                ", image='" + mImage + '\'' +
                ", openInside=" + mOpenInside +
                '}';
    }
}
