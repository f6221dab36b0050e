/*
 * Lays out its child views as banner slots and loads at most one Smart banner at a time, pairing
 * child i with argument i. Loading starts at index 0. A slot whose child is not a SASBannerView,
 * or whose argument is not EasySmartArgs, is skipped, and a slot whose adapter reports no banner
 * passes on to the next index. When the index runs past the children or the arguments, the
 * caller's onNoBannerToLoad(null) is called. On a successful load, the previously loaded banner is
 * closed through the shared EasySmartBannerAdapter. Close, configuration change and destroy are
 * forwarded to the adapter for every SASBannerView child.
 */
package com.gardenor.core.ads.smart.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.smartadserver.android.library.ui.SASBannerView;
import com.gardenor.core.ads.interfaces.EasyBannerArgs;
import com.gardenor.core.ads.interfaces.EasyBannerListener;
import com.gardenor.core.ads.smart.adapters.EasySmartBannerAdapter;
import com.gardenor.core.ads.smart.interfaces.EasySASAdClickHandler;
import com.gardenor.core.ads.smart.models.EasySmartArgs;
import com.gardenor.core.ads.views.EasyBannerContainer;

public class EasySmartBannerContainer extends EasyBannerContainer {
    private static final String TAG = "SmartBannerContainer";

    private EasySmartBannerAdapter mAdapter;
    /**
     * The banner that loaded last; it is closed when a different child loads.
     */
    private EasySASBannerView mLastLoadedView;

    public EasySmartBannerContainer(final Context pContext) {
        super(pContext);
        commonInit(pContext);
    }

    @SuppressWarnings("unused")
    public EasySmartBannerContainer(final Context pContext, final AttributeSet pAttributes) {
        super(pContext, pAttributes);
        commonInit(pContext);
    }

    @SuppressWarnings("unused")
    public EasySmartBannerContainer(final Context pContext, final AttributeSet pAttributes, int pDefStyle) {
        super(pContext, pAttributes, pDefStyle);
        commonInit(pContext);
    }

    private void commonInit(Context context) {
        // Each container gets its own adapter, created in every constructor, so the adapter is set
        // before any other method runs.
        mAdapter = new EasySmartBannerAdapter(context);
    }

    @Override
    public void close() {
        // Children that are not SASBannerView instances are left alone here, as in the two loops
        // below.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SASBannerView)
                mAdapter.closeBanner((SASBannerView) child);
        }
    }

    @Override
    public void loadBanners(EasyBannerListener pBannerListener, EasyBannerArgs... pBannerArgs) {
        // The public entry always starts the chain at the first child.
        loadBanners(0, pBannerListener, pBannerArgs);
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SASBannerView)
                mAdapter.onConfigurationChanged((SASBannerView) child, newConfig);
        }
    }

    @Override
    public void onDestroy() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SASBannerView)
                mAdapter.onDestroy((SASBannerView) child);
        }
    }

    public void setAdClickHandler(EasySASAdClickHandler<EasySASBannerView> pAdClickHandler) {
        // The handler goes to the adapter, which is shared by every banner child.
        if (mAdapter != null) {
            mAdapter.setAdClickHandler(pAdClickHandler);
        }
    }

    // tries each child in turn until one loads a banner
    private void loadBanners(final int index, final EasyBannerListener pBannerListener, final EasyBannerArgs... pBannerArgs) {
        // Stops when either list runs out; for example, with three children and two arguments the
        // chain ends at index 2, and null arguments end it at once.
        if (index >= getChildCount() || pBannerArgs == null || index >= pBannerArgs.length) {
            if (pBannerListener != null) pBannerListener.onNoBannerToLoad(null);
        } else {
            View view = getChildAt(index);
            EasyBannerArgs bannerArgs = pBannerArgs[index];
            // Mismatched pairs are skipped without calling the listener.
            if (!(view instanceof SASBannerView && bannerArgs instanceof EasySmartArgs)) {
                loadBanners(index + 1, pBannerListener, pBannerArgs);
            } else {
                SASBannerView bannerView = (SASBannerView) view;
                mAdapter.loadBanner(bannerView, (EasySmartArgs) bannerArgs, new EasyBannerListener() {
                    @Override
                    public void onBannerClicked(@NonNull View pBannerView) {
                        if (pBannerListener != null) pBannerListener.onBannerClicked(pBannerView);
                    }

                    @Override
                    public void onBannerError(@NonNull View pBannerView, Throwable pThrowable) {
                        Log.w(TAG, pThrowable);
                        if (pBannerListener != null) pBannerListener.onBannerError(pBannerView, pThrowable);
                    }

                    @Override
                    public void onBannerLoaded(@NonNull View pBannerView) {
                        // Closes the earlier banner only when a different child loaded, so a
                        // reload of the same child is not closed.
                        if (mLastLoadedView != null && mLastLoadedView != pBannerView) {
                            mAdapter.closeBanner(mLastLoadedView);
                        }
                        // This cast requires the loaded child to be an EasySASBannerView, not just
                        // any SASBannerView.
                        mLastLoadedView = (EasySASBannerView) pBannerView;
                        if (pBannerListener != null) pBannerListener.onBannerLoaded(pBannerView);
                    }

                    @Override
                    public void onBannerEvent(@NonNull View pBannerView, @NonNull String eventName, @NonNull String data) {
                        if (pBannerListener != null) pBannerListener.onBannerEvent(pBannerView, eventName, data);
                    }

                    @Override
                    public void onNoBannerToLoad(View pBannerView) {
                        // A slot with no banner passes on to the next index instead of reporting
                        // to the caller; only the end of the chain reports onNoBannerToLoad.
                        loadBanners(index + 1, pBannerListener, pBannerArgs);
                    }
                });
            }
        }
    }
}
