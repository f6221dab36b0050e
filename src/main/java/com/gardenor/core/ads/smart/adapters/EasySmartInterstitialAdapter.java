/*
 * Loads a Smart interstitial and shows it as soon as it is ready, reporting each outcome to an
 * EasyInterstitialListener. loadInterstitial creates one EasySASInterstitialManager per adapter on
 * first use, checks the args, resets timer state, installs a callback listener and calls loadAd.
 * Each SDK callback is posted to the main thread. When the ad is READY and the listener allows it,
 * the ad is shown, and a Timer is scheduled if the ad has a non-negative duration. When the timer
 * fires it marks a timeout and reports dismissal with code 4, while a normal dismissal reports
 * code 3 only if no timeout happened. close cancels the timer and closes the manager, and it runs
 * before the listener hears of a click, a dismissal or a failure.
 */
package com.gardenor.core.ads.smart.adapters;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.smartadserver.android.library.exception.SASNoAdToDeliverException;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdStatus;
import com.smartadserver.android.library.ui.SASInterstitialManager;
import com.gardenor.core.ads.exceptions.EasyNoArgsException;
import com.gardenor.core.ads.interstitial.adapters.EasyInterstitialBaseAdapter;
import com.gardenor.core.ads.interstitial.interfaces.EasyInterstitialListener;
import com.gardenor.core.ads.smart.helpers.EasySASInterstitialListener;
import com.gardenor.core.ads.smart.interfaces.EasySASAdClickHandler;
import com.gardenor.core.ads.smart.models.EasySmartArgs;
import com.gardenor.core.ads.smart.views.EasySASInterstitialManager;
import com.gardenor.util.thread.ThreadUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressFBWarnings(value = "NP_PARAMETER_MUST_BE_NONNULL_BUT_MARKED_AS_NULLABLE")
public class EasySmartInterstitialAdapter extends EasyInterstitialBaseAdapter {

    private static final String TAG = "SmartInterAdapter";

    /**
     * Static, so one lock is shared by every adapter instance; it guards creating the manager and
     * resetting state.
     */
    private static final Object AD_VIEW_LOCK = new Object();

    private EasySASAdClickHandler<EasySASInterstitialManager.EasySASInterstitialView> mAdClickHandler;

    private AtomicBoolean mDismissed = new AtomicBoolean(false);
    private EasySASInterstitialManager mInterstitialManager;
    private EasySmartArgs mEasySmartArgs;
    /**
     * Set when the duration timer fires; it makes handleDismiss skip its code 3 report, so the
     * listener gets only the timeout dismissal.
     */
    private boolean mTimeout;
    private Timer mTimeoutTimer;

    public EasySmartInterstitialAdapter(@NonNull Context appContext, @NonNull EasySmartArgs smartArgs) {
        super(appContext);
        mEasySmartArgs = smartArgs;
    }

    /**
     * A cancelled Timer cannot be scheduled again, so reset also nulls it and each show makes a
     * new one.
     */
    private void cancelTimeOutTimer() {
        if (mTimeoutTimer != null) {
            mTimeoutTimer.cancel();
            mTimeoutTimer.purge();
        }
    }

    /**
     * Stops any pending timeout before closing the manager, so a closed ad cannot later fire a
     * timeout dismissal.
     */
    protected void close() {
        cancelTimeOutTimer();
        if (mInterstitialManager != null) {
            mInterstitialManager.close();
        }
    }

    /**
     * Closes first so the listener sees an already closed ad; the same order is used by
     * failWithNoArgs below.
     */
    private void failWithException(EasyInterstitialListener listener, Exception e) {
        close();
        if (listener != null) {
            listener.onInterstitialFailed(e);
        }
    }

    private void failWithNoArgs(EasyInterstitialListener listener) {
        close();
        if (listener != null) {
            listener.onInterstitialFailed(new EasyNoArgsException());
        }
    }

    @Override
    public void loadInterstitial(Context context, EasyInterstitialListener easyListener) {
        // Create the interstitial manager
        synchronized (AD_VIEW_LOCK) {
            if (mInterstitialManager == null) {
                mInterstitialManager = new EasySASInterstitialManager(context, mEasySmartArgs.toSASAdPlacement());
            }
        }
        // Missing or incomplete args end the load with EasyNoArgsException, posted to the main
        // thread like every other outcome.
        if (mEasySmartArgs == null || !mEasySmartArgs.isRequiredDataSet()) {
            ThreadUtil.postInMainThread(() -> failWithNoArgs(easyListener));
        } else {
            // Reset the interstitial manager
            reset();
            // Load the interstitial
            try {
                // The preceding reset() cleared the timer and timeout flag, so this load starts
                // with no state left from an earlier show.
                mInterstitialManager.setAdClickHandler(mAdClickHandler);
                mInterstitialManager.setInterstitialListener(new EasySASInterstitialListener() {

                    @Override
                    public void onInterstitialAdClicked(SASInterstitialManager manager) {
                        super.onInterstitialAdClicked(manager);
                        // A click closes the ad and cancels the timer before the listener is told.
                        ThreadUtil.postInMainThread(() -> handleClick(easyListener));
                    }

                    @Override
                    public void onInterstitialAdDismissed(SASInterstitialManager manager) {
                        super.onInterstitialAdDismissed(manager);
                        ThreadUtil.postInMainThread(() -> handleDismiss(easyListener));
                    }

                    @Override
                    public void onInterstitialAdFailedToLoad(SASInterstitialManager manager, Exception e) {
                        Log.i(TAG, "Interstitial loading failed", e);
                        ThreadUtil.postInMainThread(() -> handleFailure(easyListener, e));
                    }

                    @Override
                    public void onInterstitialAdLoaded(SASInterstitialManager manager, SASAdElement adElement) {
                        Log.i(TAG, "Interstitial loaded");
                        ThreadUtil.postInMainThread(() -> handleLoaded(easyListener, adElement, manager));
                    }

                    private void handleClick(EasyInterstitialListener listener) {
                        close();
                        if (listener != null) {
                            listener.onInterstitialClicked();
                        }
                    }

                    private void handleDismiss(EasyInterstitialListener listener) {
                        // After a timeout the dismiss callback from the SDK is ignored, because
                        // dismissOnTimeout has already closed and reported.
                        if (!mTimeout) {
                            close();
                            if (listener != null) {
                                listener.onInterstitialDismissed(3);
                            }
                        }
                    }

                    private void handleFailure(EasyInterstitialListener listener, Exception e) {
                        close();
                        if (listener != null) {
                            // A no-ad result is not reported as a failure, while other exceptions
                            // are; either way onNoInterstitialToLoad follows.
                            if (!(e instanceof SASNoAdToDeliverException)) {
                                listener.onInterstitialFailed(e);
                            }
                            listener.onNoInterstitialToLoad();
                        }
                    }

                    private void handleLoaded(EasyInterstitialListener interstitialListener, SASAdElement adElement, SASInterstitialManager manager) {
                        // Do nothing if we have no listener or if we can't show an interstitial
                        try {
                            // The status is read from the adapter's own manager field, not from
                            // the manager argument.
                            SASAdStatus status = mInterstitialManager.getAdStatus();
                            if (status == SASAdStatus.READY) {
                                // With no listener, or one that refuses to show, nothing is shown
                                // or reported, and the ad stays loaded in the manager.
                                if (interstitialListener != null && interstitialListener.canShowInterstitial()) {
                                    // Show the interstitial
                                    mInterstitialManager.show();
                                    // The adapter's own onInterstitialLoaded runs before the
                                    // listener's.
                                    EasySmartInterstitialAdapter.this.onInterstitialLoaded();
                                    interstitialListener.onInterstitialLoaded();
                                    // Timeout
                                    long duration = adElement.getAdDuration();
                                    // The duration is used as a delay in milliseconds by
                                    // Timer.schedule. A value of 0 times out at once, and a
                                    // negative value means no timeout is set.
                                    if (duration >= 0) {
                                        mTimeoutTimer = new Timer();
                                        mTimeoutTimer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                // Runs on the Timer's thread, so the flag is set
                                                // there and the close and report are posted to the
                                                // main thread.
                                                mTimeout = true;
                                                ThreadUtil.postInMainThread(() -> dismissOnTimeout(interstitialListener));
                                            }

                                            private void dismissOnTimeout(EasyInterstitialListener timeoutListener) {
                                                close();
                                                // timeoutListener is never null here, because the
                                                // timer is only scheduled after the non-null check
                                                // above.
                                                timeoutListener.onInterstitialDismissed(4);
                                            }
                                        }, duration);
                                    }
                                }
                            } else {
                                // NOT_AVAILABLE and EXPIRED are treated as a no-ad result; any
                                // other status that is not READY leaves the load with no outcome.
                                if (status == SASAdStatus.NOT_AVAILABLE || status == SASAdStatus.EXPIRED) {
                                    onInterstitialAdFailedToLoad(manager, new SASNoAdToDeliverException());
                                }
                            }
                        } catch (Exception e) {
                            // Exceptions from reading the status or showing the ad take the normal
                            // failure path, which closes the manager.
                            onInterstitialAdFailedToLoad(manager, e);
                        }
                    }
                });
                // Results arrive through the listener installed above, so it must be set before
                // this call.
                mInterstitialManager.loadAd();
            } catch (Exception e) {
                // Exceptions thrown while setting up or starting the load are reported on the main
                // thread through failWithException.
                ThreadUtil.postInMainThread(() -> failWithException(easyListener, e));
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mInterstitialManager != null) {
            mInterstitialManager.onDestroy();
        }
    }

    /**
     * Runs under the shared lock, the same lock used when the manager is created, and clears the
     * timer, timeout flag and dismissed flag for a fresh load.
     */
    private void reset() {
        synchronized (AD_VIEW_LOCK) {
            if (mInterstitialManager != null) {
                mInterstitialManager.reset();
            }
            cancelTimeOutTimer();
            mTimeoutTimer = null;
            mTimeout = false;
            mDismissed.set(false);
        }
    }

    public void setAdClickHandler(EasySASAdClickHandler<EasySASInterstitialManager.EasySASInterstitialView> adClickHandler) {
        mAdClickHandler = adClickHandler;
    }

}
