// Stand-in for the Smart AdServer SDK (not served): every ad call answers no ad.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.util.AttributeSet;

public class SASNativeAdMediaView extends SASBannerView {
    public SASNativeAdMediaView(Context context) { super(context); }
    public SASNativeAdMediaView(Context context, AttributeSet attrs) { super(context, attrs); }
}
