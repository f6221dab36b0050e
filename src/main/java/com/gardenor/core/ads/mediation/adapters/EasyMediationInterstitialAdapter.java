/*
 * Picks one interstitial from an ordered list of child adapters, trying each in turn until one
 * loads or all are used up. Each non-null args entry passed to the constructor makes one child
 * adapter. loadInterstitials starts at an index and wraps the caller's listener for that child.
 * When the child reports onNoInterstitialToLoad, the wrapper moves to the next index. Passing the
 * end of the list reports onNoInterstitialToLoad to the caller. Callbacks are passed on through
 * ThreadUtil.postInMainThread, and onDestroy destroys every child.
 */
package com.gardenor.core.ads.mediation.adapters;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.gardenor.core.ads.interfaces.EasyInterstitialArgs;
import com.gardenor.core.ads.interstitial.adapters.EasyInterstitialBaseAdapter;
import com.gardenor.core.ads.interstitial.interfaces.EasyInterstitialListener;
import com.gardenor.core.ads.mediation.models.EasyMediationArgs;
import com.gardenor.util.thread.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public class EasyMediationInterstitialAdapter extends EasyInterstitialBaseAdapter {

    private static final String TAG = "MediationAdapter";
    /**
     * Children kept in the order of the args list. getAdapters returns this same list rather than
     * a copy, so changes made through it affect later loads.
     */
    protected List<EasyInterstitialBaseAdapter> mAdapters = new ArrayList<>();

    public EasyMediationInterstitialAdapter(Context context, EasyMediationArgs args) {
        super(context);

        // Null entries are skipped, so a child's index can be lower than its position in the args
        // list.
        for (EasyInterstitialArgs interstitialArgs : args.interstitalArgs()) {
            if (interstitialArgs != null) {
                mAdapters.add(interstitialArgs.createInterstitialAdapter(context));
            }
        }
    }

    public List<EasyInterstitialBaseAdapter> getAdapters() {
        return mAdapters;
    }

    @Override
    public void loadInterstitial(Context context, EasyInterstitialListener listener) {
        loadInterstitials(context, 0, listener);
    }

    protected void loadInterstitials(Context context, int startIndex,
                                     EasyInterstitialListener listener) {
        // This covers both an empty list and having used up every child. For example, with two
        // children, index 2 lands here after both reported nothing to load.
        if (startIndex >= mAdapters.size()) {
            ThreadUtil.postInMainThread(() -> {
                if (listener != null) {
                    listener.onNoInterstitialToLoad();
                }
            });
        } else {
            EasyInterstitialBaseAdapter adapter = mAdapters.get(startIndex);
            adapter.loadInterstitial(context, new EasyInterstitialListener() {

                // Each load attempt makes a new wrapper, so this flag belongs to one child's
                // attempt only. Clicks and dismissals are passed on only after that child has
                // loaded.
                private boolean mLoaded;

                @Override
                public Boolean canShowInterstitial() {
                    // This is answered straight away rather than posted, because the child needs
                    // the Boolean returned. With no listener, showing is allowed.
                    if (listener != null) {
                        return listener.canShowInterstitial();
                    }
                    return Boolean.TRUE;
                }

                @Override
                public void onAppEventReceived(@NonNull String name, @NonNull String info) {
                    ThreadUtil.postInMainThread(() -> {
                        if (listener != null) {
                            listener.onAppEventReceived(name, info);
                        }
                    });
                }

                @Override
                public void onInterstitialClicked() {
                    if (mLoaded) {
                        ThreadUtil.postInMainThread(() -> {
                            if (listener != null) {
                                listener.onInterstitialClicked();
                            }
                        });
                    }
                }

                @Override
                public void onInterstitialDismissed(int duration) {
                    if (mLoaded) {
                        ThreadUtil.postInMainThread(() -> {
                            if (listener != null) {
                                listener.onInterstitialDismissed(duration);
                            }
                        });
                    }
                }

                @Override
                public void onInterstitialFailed(Exception exception) {
                    // A failure is logged and passed on, but it does not move on to the next
                    // child. Only onNoInterstitialToLoad does that.
                    Log.w(TAG, exception);
                    ThreadUtil.postInMainThread(() -> {
                        if (listener != null) {
                            listener.onInterstitialFailed(exception);
                        }
                    });
                }

                @Override
                public void onInterstitialLoaded() {
                    mLoaded = true;
                    ThreadUtil.postInMainThread(() -> {
                        // The mediation adapter's own onInterstitialLoaded runs first, inside the
                        // same posted task, before the caller's listener hears of the load.
                        EasyMediationInterstitialAdapter.this.onInterstitialLoaded();

                        if (listener != null) {
                            listener.onInterstitialLoaded();
                        }
                    });
                }

                @Override
                public void onNoInterstitialToLoad() {
                    // Moves on to the next child with the same context and listener. For example,
                    // if child 0 has nothing, child 1 is asked, and so on until a load or the end
                    // of the list.
                    loadInterstitials(context, startIndex + 1, listener);
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Destroys every child, including ones that were never asked to load.
        for (EasyInterstitialBaseAdapter adapter : mAdapters) {
            adapter.onDestroy();
        }
    }
}
