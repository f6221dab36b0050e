package com.quabezo.ui.widget.ads;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The banner slot at the foot of a screen; it loads as {@link BannerContainer} does.
 */
public class FooterBannerContainer extends BannerContainer {

    public FooterBannerContainer(Context context) {
        super(context);
    }

    public FooterBannerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FooterBannerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
