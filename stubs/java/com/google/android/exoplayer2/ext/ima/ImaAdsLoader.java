// Stand-in for the ExoPlayer IMA extension (extension-ima, not served): it answers no ad. Each
// ad request ends in an empty VAST response error and an ad playback state without ad groups,
// so the content plays at once.
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public final class ImaAdsLoader implements com.google.android.exoplayer2.source.ads.AdsLoader {
    private final AdErrorEvent.AdErrorListener adErrorListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Player player;

    private ImaAdsLoader(Builder builder) {
        this.adErrorListener = builder.adErrorListener;
    }

    /** The IMA loader exists only once an ad request has started; none does here. */
    public AdsLoader getAdsLoader() {
        return null;
    }

    @Override
    public void setPlayer(Player player) {
        this.player = player;
    }

    @Override
    public void release() {
        player = null;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {
    }

    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId, AdViewProvider adViewProvider, EventListener eventListener) {
        handler.post(() -> {
            eventListener.onAdPlaybackState(new AdPlaybackState(adsId));
            if (adErrorListener != null) {
                final AdError error = new AdError(AdError.AdErrorType.LOAD, AdError.AdErrorCode.VAST_EMPTY_RESPONSE, "No ad");
                adErrorListener.onAdError(new AdErrorEvent() {
                    @Override
                    public AdError getError() {
                        return error;
                    }

                    @Override
                    public Object getUserRequestContext() {
                        return null;
                    }
                });
            }
        });
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Empty here; the real loader updates its ad playback state when an ad media period prepares
     * or fails.
     */
    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {
    }

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup, IOException exception) {
    }

    public static final class Builder {
        private AdErrorEvent.AdErrorListener adErrorListener;
        private AdEvent.AdEventListener adEventListener;
        private ImaSdkSettings imaSdkSettings;
        private int vastLoadTimeoutMs = C.LENGTH_UNSET;

        /**
         * The context is ignored in this stub; the real builder keeps it to create its IMA
         * objects.
         */
        public Builder(Context context) {
        }

        public Builder setAdErrorListener(AdErrorEvent.AdErrorListener adErrorListener) {
            this.adErrorListener = adErrorListener;
            return this;
        }

        /**
         * Stored but never read by this stub's loader, so no ad event ever reaches this listener.
         */
        public Builder setAdEventListener(AdEvent.AdEventListener adEventListener) {
            this.adEventListener = adEventListener;
            return this;
        }

        public Builder setImaSdkSettings(ImaSdkSettings imaSdkSettings) {
            this.imaSdkSettings = imaSdkSettings;
            return this;
        }

        /**
         * Any value is accepted and then never used here; the real builder rejects values that are
         * not above zero.
         */
        public Builder setVastLoadTimeoutMs(int vastLoadTimeoutMs) {
            this.vastLoadTimeoutMs = vastLoadTimeoutMs;
            return this;
        }

        public ImaAdsLoader build() {
            return new ImaAdsLoader(this);
        }
    }
}
