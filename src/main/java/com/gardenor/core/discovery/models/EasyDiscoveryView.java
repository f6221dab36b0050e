/*
 * Keeps the old package name usable for the discovery view: each constructor passes its arguments
 * unchanged to the matching constructor of the class in the ads package.
 */
package com.gardenor.core.discovery.models;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Use {@link com.gardenor.core.ads.discovery.models.EasyDiscoveryView} instead.
 */
@Deprecated
public class EasyDiscoveryView extends com.gardenor.core.ads.discovery.models.EasyDiscoveryView {

    public EasyDiscoveryView(Context context) {
        super(context);
    }

    public EasyDiscoveryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EasyDiscoveryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
