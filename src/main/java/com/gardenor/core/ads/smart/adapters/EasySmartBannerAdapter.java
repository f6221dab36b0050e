/*
 * Loads Smart banners into a SASBannerView and sets the view's height from the creative's aspect
 * ratio. loadBanner wires click callbacks when the view is an EasySASBannerView, writes the forced
 * location into the shared SASConfiguration, and asks EasySmartQueriesManager to load. The load
 * success and failure callbacks are moved onto the UI thread with executeOnUIThread. There the
 * view is sized and shown, or hidden, and the listener is told. The banner width is either a fixed
 * pixel value or the SCREEN_WIDTH marker, which is looked up again on every sizing, so
 * onConfigurationChanged can apply a new height for the current ad.
 */
package com.gardenor.core.ads.smart.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.smartadserver.android.library.exception.SASNoAdToDeliverException;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASBannerView;
import com.smartadserver.android.library.util.SASConfiguration;
import com.gardenor.core.ads.interfaces.EasyBannerAdapter;
import com.gardenor.core.ads.interfaces.EasyBannerListener;
import com.gardenor.core.ads.smart.R;
import com.gardenor.core.ads.smart.interfaces.EasySASAdClickHandler;
import com.gardenor.core.ads.smart.managers.EasySmartQueriesManager;
import com.gardenor.core.ads.smart.models.EasySmartArgs;
import com.gardenor.core.ads.smart.views.EasySASBannerView;
import com.gardenor.util.screen.ScreenUtil;
import com.gardenor.util.thread.ThreadUtil;
import com.gardenor.util.view.ViewUtil;

public class EasySmartBannerAdapter extends EasyBannerAdapter<SASBannerView, EasySmartArgs> {

    /**
     * Marker width meaning "use the current screen width", looked up at the moment of sizing.
     */
    public static final int SCREEN_WIDTH = -1;

    private static final String TAG = "SmartBannerAdapter";
    /**
     * Any ratio that is not positive makes computeBannerHeight fall back to WRAP_CONTENT.
     */
    private static final int NO_RATIO = -1;

    private EasySASAdClickHandler<EasySASBannerView> mAdClickHandler;
    private Context mAppContext;
    /**
     * Either a pixel width or SCREEN_WIDTH; setBannerWidth changes it for later loads and
     * configuration changes.
     */
    private int mBannerWidth;

    public EasySmartBannerAdapter(@NonNull Context context) {
        this(context, SCREEN_WIDTH);
    }

    /**
     * Height is the width divided by the creative ratio, truncated. For example, a width of 1080
     * with a 320x50 creative gives ratio 6.4 and a height of 168. With no usable ratio the height
     * is WRAP_CONTENT.
     */
    private int computeBannerHeight(SASAdElement element, int width) {
        if (width == SCREEN_WIDTH) {
            width = ScreenUtil.getScreenWidth(mAppContext);
        }
        double ratio = getCreativeRatio(element);
        return ratio > 0 ? (int) (width / ratio) : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    private double getCreativeRatio(SASAdElement element) {
        if (element == null) {
            return NO_RATIO;
        }
        int width;
        int height;
        // The orientation comes from a resource boolean. If the creative gives 0x0 for that
        // orientation, the other orientation's size is used.
        if (mAppContext.getResources().getBoolean(R.bool.easy_is_landscape)) {
            width = element.getLandscapeWidth();
            height = element.getLandscapeHeight();
            if (width == 0 && height == 0) {
                width = element.getPortraitWidth();
                height = element.getPortraitHeight();
            }
        } else {
            width = element.getPortraitWidth();
            height = element.getPortraitHeight();
            if (width == 0 && height == 0) {
                width = element.getLandscapeWidth();
                height = element.getLandscapeHeight();
            }
        }
        // Both sides must be non-zero. Multiplying by 1.0 keeps the fraction, so 320x50 gives 6.4
        // and not 6.
        return width != 0 && height != 0 ? width * 1.0 / (height * 1.0) : NO_RATIO;
    }

    public EasySmartBannerAdapter(@NonNull Context context, int width) {
        super(SASBannerView.class, EasySmartArgs.class);
        // Keeps the application context, which is used for screen width and resources.
        mAppContext = context.getApplicationContext();
        mBannerWidth = width;
    }

    @Override
    public void closeBanner(SASBannerView bannerView) {
        // A failing reset is only logged, so super.closeBanner still runs.
        try {
            bannerView.reset();
        } catch (Exception e) {
            Log.w(TAG, "Unable to close properly banner view", e);
        }
        super.closeBanner(bannerView);
    }

    @Override
    public void loadBanner(@NonNull SASBannerView bannerView, @NonNull EasySmartArgs easyArgs, EasyBannerListener bannerListener) {
        // Click reporting and the click handler can only be attached to the EasySASBannerView
        // subclass; plain SASBannerViews load without them.
        if (bannerView instanceof EasySASBannerView) {
            // Manage ad click
            ((EasySASBannerView) bannerView).setOnOpenListener(sasBannerView -> {
                if (bannerListener != null) {
                    bannerListener.onBannerClicked(bannerView);
                }
            });
            ((EasySASBannerView) bannerView).setAdClickHandler(mAdClickHandler);
        }
        // The location goes into the shared SASConfiguration instance, not into this view, so it
        // also applies to later requests until something sets it again.
        SASConfiguration.getSharedInstance().setForcedLocation(easyArgs.getLocation());
        // Load the banner
        EasySmartQueriesManager.get().loadAd(bannerView, easyArgs, new SASAdView.AdResponseHandler() {

            @Override
            public void adLoadingCompleted(SASAdElement adElement) {
                // The result may arrive off the UI thread, and sizing and showing the view must
                // run on it.
                bannerView.executeOnUIThread(() -> applyLoadedBanner(adElement, bannerView, bannerListener));
            }

            @Override
            public void adLoadingFailed(Exception ex) {
                bannerView.executeOnUIThread(() -> {
                    bannerView.setVisibility(View.GONE);
                    if (bannerListener != null) {
                        // A no-ad result is not reported as an error. The listener then gets only
                        // onNoBannerToLoad, while any other exception gets onBannerError first and
                        // then onNoBannerToLoad.
                        if (!(ex instanceof SASNoAdToDeliverException)) {
                            bannerListener.onBannerError(bannerView, ex);
                        }
                        bannerListener.onNoBannerToLoad(bannerView);
                    }
                });
            }

            // Any exception while sizing or notifying is sent down the failure path, which hides
            // the view and reports it.
            private void applyLoadedBanner(SASAdElement adElement, SASBannerView bannerView, EasyBannerListener bannerListener) {
                try {
                    int width = mBannerWidth == SCREEN_WIDTH ? ScreenUtil.getScreenWidth(mAppContext) : mBannerWidth;
                    int height = computeBannerHeight(adElement, width);
                    ViewUtil.setHeight(bannerView, height);
                    bannerView.setVisibility(View.VISIBLE);
                    if (bannerListener != null) {
                        bannerListener.onBannerLoaded(bannerView);
                    }
                } catch (Exception e) {
                    adLoadingFailed(e);
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(SASBannerView bannerView, Configuration newConfig) {
        // Does nothing when no ad is displayed. Height is computed on the calling thread, and only
        // the view change is posted to the main thread.
        if (bannerView.getCurrentAdElement() != null) {
            int width = mBannerWidth == SCREEN_WIDTH ? ScreenUtil.getScreenWidth(mAppContext) : mBannerWidth;
            int height = computeBannerHeight(bannerView.getCurrentAdElement(), width);
            ThreadUtil.postInMainThread(() -> ViewUtil.setHeight(bannerView, height));
        }
    }

    @Override
    public void onDestroy(SASBannerView bannerView) {
        try {
            bannerView.onDestroy();
        } catch (Exception e) {
            Log.w(TAG, "Unable to destroy banner view", e);
        }
    }

    public void setAdClickHandler(EasySASAdClickHandler<EasySASBannerView> adClickHandler) {
        mAdClickHandler = adClickHandler;
    }

    public void setBannerWidth(int width) {
        mBannerWidth = width;
    }

}
