// Stand-in for the Prebid Mobile SDK (not served): demand requests answer no bids.
package org.prebid.mobile;

import android.os.Handler;
import android.os.Looper;

/** Fetches no demand: the listener hears NO_BIDS and the request is left unchanged. */
public abstract class AdUnit {
    protected final String configId;
    private BannerParameters parameters;

    protected AdUnit(String configId) {
        this.configId = configId;
    }

    public String getConfigId() { return configId; }

    public BannerParameters getBannerParameters() { return parameters; }
    public void setBannerParameters(BannerParameters p) { parameters = p; }

    /** Kotlin callers read this as the property {@code parameters}. */
    public BannerParameters getParameters() {
        if (parameters == null) parameters = new BannerParameters();
        return parameters;
    }

    public void fetchDemand(Object adObject, OnCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(ResultCode.NO_BIDS));
    }

    public void stopAutoRefresh() {}
}
