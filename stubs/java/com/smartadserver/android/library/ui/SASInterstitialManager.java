// Stand-in for the Smart AdServer SDK (not served): every ad call answers no ad.
package com.smartadserver.android.library.ui;

import android.content.Context;

import com.smartadserver.android.library.exception.SASNoAdToDeliverException;
import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASAdStatus;

/** Loads no interstitial: each load reports SASNoAdToDeliverException. */
public class SASInterstitialManager {
    public interface InterstitialListener {
        void onInterstitialAdLoaded(SASInterstitialManager manager, SASAdElement adElement);
        void onInterstitialAdFailedToLoad(SASInterstitialManager manager, Exception e);
        void onInterstitialAdShown(SASInterstitialManager manager);
        void onInterstitialAdFailedToShow(SASInterstitialManager manager, Exception e);
        void onInterstitialAdClicked(SASInterstitialManager manager);
        void onInterstitialAdDismissed(SASInterstitialManager manager);
        void onInterstitialAdVideoEvent(SASInterstitialManager manager, int videoEvent);
    }

    public class InterstitialView extends SASAdView {
        public InterstitialView(Context context) { super(context); }
    }

    private final Context context;
    private final SASAdPlacement placement;
    private InterstitialView interstitialView;
    private InterstitialListener interstitialListener;
    private SASAdStatus status = SASAdStatus.NOT_AVAILABLE;

    public SASInterstitialManager(Context context, SASAdPlacement placement) {
        this.context = context;
        this.placement = placement;
    }

    /**
     * Only the placement of the bidding response is kept; its ad is not used.
     */
    public SASInterstitialManager(Context context, SASBiddingAdResponse response) {
        this(context, response.getAdPlacement());
    }

    protected InterstitialView createInterstitialView(Context context) {
        return new InterstitialView(context);
    }

    public InterstitialView getInterstitialView() {
        if (interstitialView == null) interstitialView = createInterstitialView(context);
        return interstitialView;
    }

    public void setInterstitialListener(InterstitialListener l) { interstitialListener = l; }
    public InterstitialListener getInterstitialListener() { return interstitialListener; }
    public SASAdStatus getAdStatus() { return status; }

    /**
     * Status stays LOADING until the posted failure runs (at once on the main thread), then
     * returns to NOT_AVAILABLE; no ad is ever requested.
     */
    public void loadAd() {
        status = SASAdStatus.LOADING;
        getInterstitialView().executeOnUIThread(() -> {
            status = SASAdStatus.NOT_AVAILABLE;
            if (interstitialListener != null) {
                interstitialListener.onInterstitialAdFailedToLoad(this, new SASNoAdToDeliverException("No ad for " + placement));
            }
        });
    }

    /**
     * Always reports a failure to show, since READY is never reached.
     */
    public void show() {
        if (interstitialListener != null) {
            interstitialListener.onInterstitialAdFailedToShow(this, new IllegalStateException("No interstitial ready"));
        }
    }

    public void reset() {
        status = SASAdStatus.NOT_AVAILABLE;
        getInterstitialView().reset();
    }

    public void onDestroy() {
        interstitialListener = null;
        getInterstitialView().onDestroy();
    }
}
