/*
 * NestedScrollView that tells an EasyDiscoveryDelegate where its visible bottom edge sits in
 * content coordinates. It updates the delegate on every scroll and size change, and reports the
 * direction on each scroll. It also passes configuration changes on. The delegate is created on
 * first use by a synchronized getter, so every call here gets the same instance.
 */
package com.gardenor.core.ads.discovery.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

import com.gardenor.core.ads.discovery.delegates.EasyDiscoveryDelegate;

public class EasyDiscoveryNestedScrollView extends NestedScrollView {

	private EasyDiscoveryDelegate mEasyDiscoveryDelegate;

	public EasyDiscoveryNestedScrollView(Context context) {
        this(context, null);
    }

    public EasyDiscoveryNestedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyDiscoveryNestedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		// Hands the delegate this view, the bottom edge at construction time and the XML
		// attributes.
		getEasyDelegate().init(this, computeBottom(), attrs);
    }

    private int computeBottom() {
        // Visible bottom in content coordinates, for example scroll 400 plus height 1000 minus top
        // padding 50 gives 1350.
        return getScrollY() + getHeight() - getPaddingTop();
    }

	private synchronized EasyDiscoveryDelegate getEasyDelegate() {
		if (mEasyDiscoveryDelegate == null) {
			mEasyDiscoveryDelegate = new EasyDiscoveryDelegate();
		}

		return mEasyDiscoveryDelegate;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		getEasyDelegate().onConfigurationChanged();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The bottom is updated before onScroll, so the delegate sees the new position when told
		// about the scroll.
		getEasyDelegate().setBottom(computeBottom());

		// True when the top offset grew, that is, when the user scrolls toward the bottom of the
		// content.
		getEasyDelegate().onScroll(oldt < t);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
        if (getEasyDelegate() != null)getEasyDelegate().setBottom(computeBottom());
	}
}
