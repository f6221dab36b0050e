/*
 * Makes the library's interstitial manager build an EasySASInterstitialView, then forwards
 * click-handler and open-listener setup to it. The inner view records why it is closing in
 * mStatus. open(), addCloseButton(), addCloseArea(), a back-key press or setStatus() overwrite
 * that field, so the latest event wins. closeImpl() reports the status once through onClose until
 * reset() re-arms it. Link handling mirrors the banner view: a claimed URL is expected to trigger
 * beforeOpen() from the handler, and an unclaimed one goes to the parent's open().
 */
package com.gardenor.core.ads.smart.views;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.smartadserver.android.library.controller.mraid.SASMRAIDVideoController;
import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASNativeVideoAdElement;
import com.smartadserver.android.library.ui.SASInterstitialManager;
import com.gardenor.core.ads.smart.interfaces.EasySASAdClickHandler;
import com.gardenor.core.ads.smart.interfaces.EasySASAdOpenListener;
import com.gardenor.core.ads.smart.interfaces.IEasyCustomSASAdView;
import com.gardenor.util.network.NetworkUtil;

/**
 * {@link SASInterstitialManager} extension
 */
public class EasySASInterstitialManager extends SASInterstitialManager {

    public EasySASInterstitialManager(@NonNull final Context pContext, @NonNull final SASAdPlacement pAdPlacement) {
        super(pContext, pAdPlacement);
    }

    public EasySASInterstitialManager(@NonNull final Context pContext, @NonNull final SASBiddingAdResponse pSASBiddingAdResponse) {
        super(pContext, pSASBiddingAdResponse);
    }

    @Override
    @NonNull
    protected InterstitialView createInterstitialView(final Context pContext) {
        // This factory is what makes the cast in getInterstitialView() hold.
        return new EasySASInterstitialView(pContext);
    }

    @Override
    public EasySASInterstitialView getInterstitialView() {
        return (EasySASInterstitialView) super.getInterstitialView();
    }

    public void setAdClickHandler(EasySASAdClickHandler<EasySASInterstitialView> pAdClickHandler) {
        // The handler is stored on the view, so it replaces any handler set earlier on that view.
        getInterstitialView().setAdClickHandler(pAdClickHandler);
    }

    public void setAdOpenListener(EasySASInterstitialOpenListener pOnOpenListener) {
        getInterstitialView().setAdOpenListener(pOnOpenListener);
    }

    public void close() {
        // Only detaches both callbacks and does not close the view; a close after this produces no
        // onClose call.
        getInterstitialView().clearListeners();
    }

    /**
     * Extends the open listener with onClose, which closeImpl() calls with one of the view's
     * status constants.
     */
    public interface EasySASInterstitialOpenListener extends EasySASAdOpenListener {
        /**
         * Called when an interstitial is closed
         *
         * @param view   the interstitial view
         * @param status how the interstitial was closed
         */
        void onClose(InterstitialView view, int status);
    }

    @SuppressWarnings("UnnecessaryInterfaceModifier")
    public class EasySASInterstitialView extends InterstitialView implements IEasyCustomSASAdView {
        /**
         * Close causes passed to onClose: 1 after open() handles a click, 2 when a normal close
         * button is added, 3 for a close area or the initial state, and 5 for the back key.
         */
        private static final int INDICATOR_INTERSTITIAL_CLOSE_BUTTON = 1;
        private static final int INDICATOR_INTERSTITIAL_NORMAL_CLOSE_BUTTON = 2;
        private static final int INDICATOR_NO_BUTTON = 3;
        private static final int INDICATOR_INTERSTITIAL_INTERSTITIAL_CLOSE_KEY = 5;

        private static final String TAG = "EasySASInterstitialView";

        private EasySASAdClickHandler<EasySASInterstitialView> mAdClickHandler;
        private EasySASInterstitialOpenListener mOnOpenListener;
        private boolean mClosed;
        private boolean mOverrideInitCalled;
        /**
         * Holds only the most recent cause, because each event overwrites it; it starts at
         * INDICATOR_NO_BUTTON and reset() returns it there.
         */
        private int mStatus;

        public EasySASInterstitialView(Context pContext) {
            super(pContext);
            mStatus = INDICATOR_NO_BUTTON;
            mClosed = false;
        }

        @Override
        public void addCloseArea(final View.OnClickListener pCloseButtonClickListener) {
            // Records INDICATOR_NO_BUTTON, then hands the listener to the parent's addCloseArea
            // after passing it through getDispatchClickListener().
            this.mStatus = INDICATOR_NO_BUTTON;
            super.addCloseArea(getDispatchClickListener(pCloseButtonClickListener));
        }

        @Override
        public void addCloseButton(final View.OnClickListener pCloseButtonClickListener) {
            // A later open() or back press replaces this value before the close is reported.
            this.mStatus = INDICATOR_INTERSTITIAL_NORMAL_CLOSE_BUTTON;
            super.addCloseButton(getDispatchClickListener(pCloseButtonClickListener));
        }

        @Override
        public void beforeOpen() {
            // hit the click pixel
            NetworkUtil.hit(mCurrentAdElement.getClickPixelUrl());
            // Same sequence as the banner view: click pixel, opened mark, impression pixels, then
            // collapse or an immediate close button.
            markAdOpened();

            fireImpressionPixels();

            if (mCurrentAdElement.isCloseOnClick()) {
                collapse();
                // native video ads also leave sticky mode
                if (mCurrentAdElement instanceof SASNativeVideoAdElement) {
                    dismissStickyMode(false);
                }
            } else {
                // show the close button immediately
                setCloseButtonAppearanceDelay(0);

                getMRAIDController().setExpandUseCustomCloseProperty(getMRAIDController().isUseCustomClose());

                closeButton.updateCountDownValue(true);

                // release the video player, if any
                if (mAdViewController.mMRAIDVideoController != null) {
                    SASMRAIDVideoController videoController = mAdViewController.mMRAIDVideoController;
                    // Only runs when an MRAID video player exists.
                    videoController.releasePlayer();
                }
            }
            // open() clears this flag just before asking the handler, so only a call made inside
            // shouldOverrideLink() sets it in time.
            mOverrideInitCalled = true;
        }

        protected void clearListeners() {
            // Goes through the public setters, so it has the same effect as the manager setting
            // both to null.
            setAdOpenListener(null);
            setAdClickHandler(null);
        }

        @Override
        public void closeImpl() {
            // The parent close runs on every call, but onClose fires only once until reset()
            // clears mClosed; for example, two closeImpl() calls give one onClose with the status
            // at the first call.
            super.closeImpl();
            if (!mClosed) {
                mClosed = true;
                if (mOnOpenListener != null) {
                    mOnOpenListener.onClose(this, mStatus);
                }
            }
        }

        @Override
        public void onDestroy() {
            // Listeners go first, so the parent teardown cannot trigger onClose on them.
            clearListeners();
            super.onDestroy();
        }

        @Override
        public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
            // Records the back key only on key-down and only while a listener is set; the event
            // always continues to the parent unchanged.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK && mOnOpenListener != null) {
                mStatus = INDICATOR_INTERSTITIAL_INTERSTITIAL_CLOSE_KEY;
            }
            return super.onKeyPreIme(keyCode, event);
        }

        @SuppressWarnings("RedundantCollectionOperation")
        @Override
        public final void open(String url) {
            // Set before the URL is handled, so a close after any click reports
            // INDICATOR_INTERSTITIAL_CLOSE_BUTTON unless a later event overwrites it.
            mStatus = INDICATOR_INTERSTITIAL_CLOSE_BUTTON;

            // replace the neutral "sas:click" url with the ad's actual click url
            if ("sas:click".equals(url)) {
                url = mCurrentAdElement.getClickUrl();
            }
            mOverrideInitCalled = false;
            final boolean handled = mAdClickHandler != null && mAdClickHandler.shouldOverrideLink(this, url, true);
            if (handled) {
                // Only a log; the claimed URL is not passed to the parent in either case, and this
                // open() does not call the open listener.
                if (!mOverrideInitCalled)
                    Log.e(TAG, "beforeOpen() should be called if url handling is overriden");
            } else {
                super.open(url);
            }
        }

        @Override
        public void reset() {
            super.reset();
            // Re-arms closeImpl() so the next display can report its own close.
            mClosed = false;
            mStatus = INDICATOR_NO_BUTTON;
        }

        @SuppressWarnings("SameParameterValue")
        public void setAdClickHandler(EasySASAdClickHandler<EasySASInterstitialView> pAdClickHandler) {
            mAdClickHandler = pAdClickHandler;
        }

        public void setAdOpenListener(EasySASInterstitialOpenListener pOnOpenListener) {
            mOnOpenListener = pOnOpenListener;
        }

        public void setStatus(int pStatus) {
            // Accepts any int, including values outside the constants above, and it is reported as
            // given.
            mStatus = pStatus;
        }

        public OnClickListener getDispatchClickListener(OnClickListener pListener) {
            // Returns the listener unchanged; both addCloseArea() and addCloseButton() route
            // through it, so an override can wrap their close listeners.
            return pListener;
        }


    }
}
