// Stand-in for the Google Mobile Ads SDK (not served): called members only; loads answer no ad.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.VideoOptions;

public final class AdManagerAdView extends BaseAdView {
    private AdSize[] adSizes = new AdSize[0];
    private AppEventListener appEventListener;

    public AdManagerAdView(@NonNull Context context) { super(context); }
    public AdManagerAdView(@NonNull Context context, @Nullable AttributeSet attrs) { super(context, attrs); }

    public void loadAd(@NonNull AdManagerAdRequest request) { super.loadAd(request); }

    public void setAdSizes(@NonNull AdSize... sizes) {
        adSizes = sizes;
        if (sizes.length > 0) setAdSize(sizes[0]);
    }

    @Nullable public AdSize[] getAdSizes() { return adSizes; }
    /**
     * Stored, but no app event is ever delivered in this stub.
     */
    public void setAppEventListener(@Nullable AppEventListener l) { appEventListener = l; }
    @Nullable public AppEventListener getAppEventListener() { return appEventListener; }
    public void setManualImpressionsEnabled(boolean b) {}
    public void recordManualImpression() {}
    /**
     * Video options, manual impressions and impression recording all do nothing in this stub.
     */
    public void setVideoOptions(@NonNull VideoOptions o) {}
}
