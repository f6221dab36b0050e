/*
 * Extends the ad library's banner view so that an outside click handler can take over link
 * opening. open() turns the "sas:click" placeholder into the ad's click URL and offers it to the
 * handler. If the handler claims it, the handler is expected to call beforeOpen() itself, and the
 * mOverrideInitCalled flag records whether it did. Otherwise the URL goes to the parent's open().
 * The open listener hears about the URL in both cases, and onDestroy() detaches both callbacks.
 */
package com.gardenor.core.ads.smart.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.smartadserver.android.library.controller.mraid.SASMRAIDVideoController;
import com.smartadserver.android.library.model.SASNativeVideoAdElement;
import com.smartadserver.android.library.ui.SASBannerView;
import com.gardenor.core.ads.smart.interfaces.EasySASAdClickHandler;
import com.gardenor.core.ads.smart.interfaces.EasySASAdOpenListener;
import com.gardenor.core.ads.smart.interfaces.IEasyCustomSASAdView;
import com.gardenor.util.network.NetworkUtil;

/**
 * {@link com.smartadserver.android.library.ui.SASBannerView SASBannerView} extension which allows
 * external callback implementation for click handling
 */
public class EasySASBannerView extends SASBannerView implements IEasyCustomSASAdView {
    private static final String TAG = "EasySASBannerView";

    /**
     * Optional; when null every URL goes to the parent's open().
     */
    private EasySASAdClickHandler<EasySASBannerView> mAdClickHandler;
    private EasySASAdOpenListener mOnOpenListener;
    /**
     * Set by beforeOpen() and cleared by open() after a handler claims a URL, so open() can log
     * when the handler never called beforeOpen().
     */
    private boolean mOverrideInitCalled;

    public EasySASBannerView(Context pContext) {
        super(pContext);
    }

    @SuppressWarnings("unused")
    public EasySASBannerView(Context pContext, AttributeSet pAttributeSet) {
        super(pContext, pAttributeSet);
    }

    @Override
    public void beforeOpen() {
        // Click tracking runs in this order: click pixel, opened mark, then the impression pixels.
        NetworkUtil.hit(mCurrentAdElement.getClickPixelUrl());
        markAdOpened();

        fireImpressionPixels();

        // Close-on-click ads collapse; the other branch keeps the ad up and makes its close button
        // usable at once.
        if (mCurrentAdElement.isCloseOnClick()) {
            collapse();
            // native video ads also leave sticky mode
            if (mCurrentAdElement instanceof SASNativeVideoAdElement) {
                dismissStickyMode(false);
            }
        } else {
            // show the close button immediately
            setCloseButtonAppearanceDelay(0);

            // Copies the controller's current use-custom-close setting into its expand property.
            getMRAIDController().setExpandUseCustomCloseProperty(getMRAIDController().isUseCustomClose());

            closeButton.updateCountDownValue(true);

            // release the video player, if any
            if (mAdViewController.mMRAIDVideoController != null) {
                // The null check matters because only some ads carry an MRAID video player to
                // release.
                SASMRAIDVideoController videoController = mAdViewController.mMRAIDVideoController;
                videoController.releasePlayer();
            }
        }
        mOverrideInitCalled = true;
    }

    @Override
    public void onDestroy() {
        // Both callbacks are dropped before the parent teardown so that a later open() reaches
        // neither of them.
        mOnOpenListener = null;
        mAdClickHandler = null;
        super.onDestroy();
    }

    @SuppressWarnings("RedundantCollectionOperation")
    @Override
    public final void open(String url) {
        // replace the neutral "sas:click" url with the ad's actual click url
        if ("sas:click".equals(url)) {
            url = mCurrentAdElement.getClickUrl();
        }
        // With no handler, or a handler that returns false, the URL goes to the parent's open();
        // the handler always receives the resolved click URL, never "sas:click".
        boolean handled = mAdClickHandler != null && mAdClickHandler.shouldOverrideLink(this, url, true);
        if (handled) {
            if (!mOverrideInitCalled)
                Log.e(TAG, "beforeOpen() should be called if url handling is overriden");
            // Clearing here means the next claimed URL needs a fresh beforeOpen() call to avoid
            // the log.
            mOverrideInitCalled = false;
        } else {
            super.open(url);
        }

        // Called in both branches with the resolved URL, after the handler or the parent has
        // acted.
        if (mOnOpenListener != null) {
            mOnOpenListener.onOpened(url);
        }
    }

    public void setAdClickHandler(EasySASAdClickHandler<EasySASBannerView> pAdClickHandler) {
        mAdClickHandler = pAdClickHandler;
    }

    @SuppressWarnings("unused")
    public void setOnOpenListener(EasySASAdOpenListener pOnOpenListener) {
        mOnOpenListener = pOnOpenListener;
    }
}
