package com.gardenor.core.ads.discovery.models;

import android.content.Context;

/**
 * Content a discovery view shows: an image, a click action and a draw hit.
 */
public interface IEasyDiscovery {

    String getImageURL();

    void onClick(Context context);

    /**
     * Called when the view first draws the content.
     */
    void onStartDrawing();
}
