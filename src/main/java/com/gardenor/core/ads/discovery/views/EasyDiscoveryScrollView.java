/*
 * StableScrollView that keeps an EasyDiscoveryDelegate informed of its visible bottom edge,
 * measured in content coordinates. On every scroll and size change it resends that edge, and each
 * scroll also tells the delegate which way it moved. Configuration changes are passed on as well.
 * A getter synchronized on this view creates the delegate once and returns the same instance
 * afterward.
 */
package com.gardenor.core.ads.discovery.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import com.gardenor.core.ads.discovery.delegates.EasyDiscoveryDelegate;
import com.gardenor.util.view.StableScrollView;

public class EasyDiscoveryScrollView extends StableScrollView {

	private EasyDiscoveryDelegate mEasyDiscoveryDelegate;

	public EasyDiscoveryScrollView(Context context) {
        this(context, null, 0);
    }

    public EasyDiscoveryScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyDiscoveryScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		// The delegate gets this view, the bottom edge computed during construction and the XML
		// attributes.
		getEasyDelegate().init(this, computeBottom(), attrs);
    }

    private int computeBottom() {
        // Scroll offset plus view height minus top padding, for example 200 + 800 - 0 = 1000.
        return getScrollY() + getHeight() - getPaddingTop();
    }

	private EasyDiscoveryDelegate getEasyDelegate() {
		synchronized (this) {
			if (mEasyDiscoveryDelegate == null) {
				mEasyDiscoveryDelegate = new EasyDiscoveryDelegate();
			}

			return mEasyDiscoveryDelegate;
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		getEasyDelegate().onConfigurationChanged();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The bottom edge is refreshed before the direction is reported.
		getEasyDelegate().setBottom(computeBottom());

		// Passes true when the vertical offset increased since the last scroll, so content is
		// moving up.
		getEasyDelegate().onScroll(oldt < t);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
        if (getEasyDelegate() != null)getEasyDelegate().setBottom(computeBottom());
	}

}
