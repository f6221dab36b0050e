/*
 * Stores analytics custom metric values as floats, keyed by slot numbers taken from the global
 * PlayerParams configuration on each call. When PlayerParams has no analytics ids or no metric
 * ids, puts are dropped and gets return -1. The put methods take ints and widen them to float
 * before storing.
 */
package com.gardenor.webediads.player.models.tags.ga;

import android.util.SparseArray;

import com.gardenor.webediads.player.models.PlayerParams;

public class CustomMetrics extends SparseArray<Float> {
    /**
     * -1 is both the "absent" marker and the get fallback, so a stored -1 reads as absent:
     * putVideoPlayingLength(-1) leaves hasVideoPlayingLength false.
     */
    public static final float UNKNOWN_VALUE = -1;

    /**
     * When metric ids exist, this reads the key from getVideoPlayingLengthId and returns -1 if
     * that key is unmapped.
     */
    public float getVideoPlayingLength() {
        return PlayerParams.hasGoogleAnalyticsIds() && PlayerParams.getGoogleAnalyticsIds().hasCustomMetricsIds()
                ? get(PlayerParams.getGoogleAnalyticsIds().getCustomMetricsIds().getVideoPlayingLengthId(), UNKNOWN_VALUE)
                : UNKNOWN_VALUE;
    }

    public float getVideoPostrollPosition() {
        return PlayerParams.hasGoogleAnalyticsIds() && PlayerParams.getGoogleAnalyticsIds().hasCustomMetricsIds()
                ? get(PlayerParams.getGoogleAnalyticsIds().getCustomMetricsIds().getVideoPostrollPositionId(), UNKNOWN_VALUE)
                : UNKNOWN_VALUE;
    }

    protected boolean hasCustomMetricsIds() {
        return PlayerParams.hasGoogleAnalyticsIds() && PlayerParams.getGoogleAnalyticsIds().hasCustomMetricsIds();
    }

    public boolean hasVideoPlayingLength() {
        return getVideoPlayingLength() != UNKNOWN_VALUE;
    }

    public boolean hasVideoPostrollPosition() {
        return getVideoPostrollPosition() != UNKNOWN_VALUE;
    }

    /**
     * The int-to-float conversion can round large values: above 16777216 (2^24), not every int is
     * stored exactly.
     */
    public void putVideoPlayingLength(int videoPlayingLength) {
        if (PlayerParams.hasGoogleAnalyticsIds() && PlayerParams.getGoogleAnalyticsIds().hasCustomMetricsIds()) {
            put(PlayerParams.getGoogleAnalyticsIds().getCustomMetricsIds().getVideoPlayingLengthId(),
                    (float) videoPlayingLength);
        }
    }

    public void putVideoPostrollPosition(int videoPostrollPosition) {
        if (PlayerParams.hasGoogleAnalyticsIds() && PlayerParams.getGoogleAnalyticsIds().hasCustomMetricsIds()) {
            put(PlayerParams.getGoogleAnalyticsIds().getCustomMetricsIds().getVideoPostrollPositionId(),
                    (float) videoPostrollPosition);
        }
    }
}
