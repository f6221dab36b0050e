// Stand-in for the Criteo publisher SDK (not served): bids answer no bid.
package com.criteo.publisher;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.criteo.publisher.model.AdUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the Criteo publisher SDK, which fetches real bids, this stub ignores the publisher id and
 * ad units, answers every loadBid with a null bid posted to the main looper, and leaves ad objects
 * untouched in enrichAdObjectWithBid.
 */
public abstract class Criteo {
    private static Criteo instance;

    public static Criteo getInstance() {
        if (instance == null) {
            throw new IllegalStateException("You must initialize the SDK before calling Criteo.getInstance()");
        }
        return instance;
    }

    public abstract void loadBid(@NonNull AdUnit adUnit, @NonNull BidResponseListener listener);

    public abstract void enrichAdObjectWithBid(Object object, @Nullable Bid bid);

    private static final class NoBid extends Criteo {
        @Override
        public void loadBid(@NonNull AdUnit adUnit, @NonNull BidResponseListener listener) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onResponse(null));
        }

        @Override
        public void enrichAdObjectWithBid(Object object, @Nullable Bid bid) {
        }
    }

    public static class Builder {
        private final List<AdUnit> adUnits = new ArrayList<>();

        public Builder(@NonNull Application application, @NonNull String criteoPublisherId) {}

        public Builder adUnits(List<AdUnit> units) {
            if (units != null) adUnits.addAll(units);
            return this;
        }

        public Builder debugLogsEnabled(boolean enabled) { return this; }

        public Criteo init() throws CriteoInitException {
            synchronized (Criteo.class) {
                if (instance == null) instance = new NoBid();
                return instance;
            }
        }
    }
}
