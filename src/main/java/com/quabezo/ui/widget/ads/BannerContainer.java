/*
 * Adds the single Ad Manager banner view in the constructor chain, so the view is present whether
 * the container is built from code or from XML.
 */
package com.quabezo.ui.widget.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.gardenor.core.ads.mediation.views.EasyMediationBannerContainer;
import com.quabezo.R;

/**
 * The app's banner slot: one Ad Manager banner view, hidden until a banner loads into it.
 */
public class BannerContainer extends EasyMediationBannerContainer {

    public BannerContainer(Context context) {
        this(context, null);
    }

    public BannerContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Gets the fixed id easy_dfp_banner, full width and wrapped height, so the container takes
        // the banner's height once the banner is shown.
        AdManagerAdView dfp = new AdManagerAdView(context);
        dfp.setId(R.id.easy_dfp_banner);
        dfp.setVisibility(View.GONE);
        dfp.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(dfp);
    }
}
