/*
 * Frame layout that stacks a full-width EasyDiscoveryView under a vertical container of pushed
 * content. Both children sit at the top-left, and the container, being added second, draws over
 * the discovery view. DFP configs build an EasyAdBanner at the top of the container; every other
 * config goes to the discovery view. Callers supply content through setView, because the
 * single-argument addView throws. The owner must call destroy, since the discovery view's
 * automatic recycling is turned off.
 */
package com.gardenor.core.ads.discovery.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.gardenor.core.ads.discovery.R;
import com.gardenor.core.ads.discovery.models.EasyDiscoveryConfig;
import com.gardenor.core.ads.discovery.models.EasyDiscoveryDfpAdConfig;
import com.gardenor.core.ads.discovery.models.EasyDiscoveryView;
import com.gardenor.core.ads.easy.EasyAdBanner;

public class EasyDiscoveryItemView extends FrameLayout {

	//==============================================================================================
	// PRIVATE
	//==============================================================================================
	private EasyDiscoveryView mEasyDiscoveryView;
	private EasyAdBanner mEasyAdBanner;
	private LinearLayout mContainer;

	//==============================================================================================
	// CONSTRUCTORS
	//==============================================================================================
	public EasyDiscoveryItemView(Context context) {
        this(context, null, 0);
    }

    public EasyDiscoveryItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyDiscoveryItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public EasyDiscoveryItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

	private void init() {
		setClipToPadding(false);
		mEasyDiscoveryView = new EasyDiscoveryView(getContext());
		mEasyDiscoveryView.setId(R.id.easy_discovery_view);
		// Without auto recycle, detaching from the window keeps the bitmap; destroy here is what
		// releases it.
		mEasyDiscoveryView.setAutoRecycle(false);
        // Uses FrameLayout's own two-argument addView, so the override below is never reached.
        super.addView(mEasyDiscoveryView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		mContainer = new LinearLayout(getContext());
		mContainer.setOrientation(LinearLayout.VERTICAL);
		mContainer.setId(R.id.easy_discovery_pushed_content);
		// Added after the discovery view, so it is drawn on top of it, both starting at the
		// frame's top edge.
		super.addView(mContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	@Deprecated
	@Override
	public void addView(View child) {
		// Only this one-argument overload is blocked; the other addView overloads inherited from
		// FrameLayout still work.
		throw new IllegalArgumentException("You can't call addView on this widget - call setView instead.");
	}

	//==============================================================================================
	// PUBLIC API
	//==============================================================================================
	public void destroy() {
		// Needed because auto recycle is off; it recycles the discovery bitmap and destroys the
		// banner if there is one.
		mEasyDiscoveryView.destroy();

		if (mEasyAdBanner != null) {
			mEasyAdBanner.onDestroy();
		}
	}

	public void setConfig(EasyDiscoveryConfig easyDiscoveryConfig) {
		if (easyDiscoveryConfig instanceof EasyDiscoveryDfpAdConfig) {
			// The old banner is destroyed and taken out before the new one is made, so the
			// container holds at most one banner from here.
			if (mEasyAdBanner != null) {
				mEasyAdBanner.onDestroy();
				mContainer.removeView(mEasyAdBanner);
			}
			mEasyAdBanner = new EasyAdBanner(getContext());
			EasyDiscoveryDfpAdConfig easyDiscoveryDfpAdConfig = (EasyDiscoveryDfpAdConfig) easyDiscoveryConfig;
			// Builds the banner config from the DFP args and listener, with null passed as the
			// second argument.
			EasyAdBanner.Config config = new EasyAdBanner.Config(easyDiscoveryDfpAdConfig.getDfpArgs(), null, easyDiscoveryDfpAdConfig.getListener());
			mEasyAdBanner.setConfig(config);
			// Index 0 puts the banner above any pushed content already in the container.
			mContainer.addView(mEasyAdBanner, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			mEasyAdBanner.load(null);
		} else {
			// Non-DFP configs go to the discovery view, which ignores the instance it already
			// holds.
			mEasyDiscoveryView.setConfig(easyDiscoveryConfig);
		}
	}

	public void setView(View view) {
		// Walks down to index 0, keeping the banner (if any) and any AdManagerAdView. The new view
		// is appended last.
		for (int i = mContainer.getChildCount()-1; i >= 0; i--) {
			if (mContainer.getChildAt(i) != mEasyAdBanner && !(mContainer.getChildAt(i) instanceof AdManagerAdView)) {
				mContainer.removeViewAt(i);
			}
		}
		mContainer.addView(view);
	}
}
