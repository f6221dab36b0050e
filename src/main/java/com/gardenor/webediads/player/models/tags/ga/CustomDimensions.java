/*
 * Stores analytics custom dimension values as strings, keyed by the integer slot numbers
 * configured globally in PlayerParams. Each put method looks up its field's slot through
 * PlayerParams' GoogleAnalyticsIds and CustomDimensionsIds, and drops the value when either object
 * is missing or the slot is unset. Each get method follows the same lookup and returns null in
 * those cases. The slots are read again on every call, so if PlayerParams changes between a put
 * and a get, the get may look under another key.
 */
package com.gardenor.webediads.player.models.tags.ga;

import android.util.SparseArray;

import com.gardenor.webediads.player.models.PlayerParams;

public class CustomDimensions extends SparseArray<String> {
    /**
     * Null marks an absent dimension, and the has methods compare against it by reference. A
     * stored null therefore also reads as absent.
     */
    public static final String UNKNOWN_VALUE = null;

    /**
     * Returns null when the analytics ids, the dimension ids or the crash details slot are not
     * configured, or when nothing was stored in that slot. The second argument to get is the
     * SparseArray fallback for an unmapped key.
     */
    public String getCrashDetails() {
        return hasCustomDimensionsIds()
                && PlayerParams.getGoogleAnalyticsIds().getCustomDimensionsIds().hasCrashDetailsId()
                ? get(PlayerParams.getGoogleAnalyticsIds().getCustomDimensionsIds().getCrashDetailsId(), UNKNOWN_VALUE)
                : UNKNOWN_VALUE;
    }

    /**
     * Uses the same lookup chain as getCrashDetails, but with the VAST URL slot as the key.
     */
    public String getVastUrl() {
        return hasCustomDimensionsIds() && PlayerParams.getGoogleAnalyticsIds().getCustomDimensionsIds().hasVastUrlId()
                ? get(PlayerParams.getGoogleAnalyticsIds().getCustomDimensionsIds().getVastUrlId(), UNKNOWN_VALUE)
                : UNKNOWN_VALUE;
    }

    public String getVideoPlayingQuality() {
        return hasCustomDimensionsIds()
                && PlayerParams.getGoogleAnalyticsIds().getCustomDimensionsIds().hasVideoPlayingQualityId()
                ? get(PlayerParams.getGoogleAnalyticsIds().getCustomDimensionsIds().getVideoPlayingQualityId(), UNKNOWN_VALUE)
                : UNKNOWN_VALUE;
    }

    public String getVideoPlayingTitle() {
        return hasCustomDimensionsIds()
                && PlayerParams.getGoogleAnalyticsIds().getCustomDimensionsIds().hasVideoPlayingTitleId()
                ? get(PlayerParams.getGoogleAnalyticsIds().getCustomDimensionsIds().getVideoPlayingTitleId(), UNKNOWN_VALUE)
                : UNKNOWN_VALUE;
    }

    public String getVideoTitle() {
        return hasCustomDimensionsIds()
                && PlayerParams.getGoogleAnalyticsIds().getCustomDimensionsIds().hasVideoTitleId()
                ? get(PlayerParams.getGoogleAnalyticsIds().getCustomDimensionsIds().getVideoTitleId(), UNKNOWN_VALUE)
                : UNKNOWN_VALUE;
    }

    /**
     * Example: if the crash details slot is 3 and putCrashDetails("x") ran, get(3) yields "x" and
     * this returns true. After putCrashDetails(null) it returns false.
     */
    public boolean hasCrashDetails() {
        return getCrashDetails() != UNKNOWN_VALUE;
    }

    /**
     * Shared first guard for every get and put here. Because of the short circuit,
     * getGoogleAnalyticsIds is called only when PlayerParams reports that analytics ids exist.
     */
    protected boolean hasCustomDimensionsIds() {
        return PlayerParams.hasGoogleAnalyticsIds() && PlayerParams.getGoogleAnalyticsIds().hasCustomDimensionsIds();
    }

    public boolean hasVastUrl() {
        return getVastUrl() != UNKNOWN_VALUE;
    }

    public boolean hasVideoPlayingTitle() {
        return getVideoPlayingTitle() != UNKNOWN_VALUE;
    }

    public boolean hasVideoTitle() {
        return getVideoTitle() != UNKNOWN_VALUE;
    }

    /**
     * When the slot is unconfigured nothing is stored, so a later getCrashDetails still returns
     * null. When a slot is set, a new value replaces any earlier one under the same key.
     */
    public void putCrashDetails(String crashDetails) {
        if (hasCustomDimensionsIds()
                && PlayerParams.getGoogleAnalyticsIds().getCustomDimensionsIds().hasCrashDetailsId()) {
            put(PlayerParams.getGoogleAnalyticsIds().getCustomDimensionsIds().getCrashDetailsId(), crashDetails);
        }
    }

    public void putVastUrl(String vastUrl) {
        if (hasCustomDimensionsIds() && PlayerParams.getGoogleAnalyticsIds().getCustomDimensionsIds().hasVastUrlId()) {
            put(PlayerParams.getGoogleAnalyticsIds().getCustomDimensionsIds().getVastUrlId(), vastUrl);
        }
    }

    public void putVideoPlayingQuality(String videoPlayingQuality) {
        if (hasCustomDimensionsIds()
                && PlayerParams.getGoogleAnalyticsIds().getCustomDimensionsIds().hasVideoPlayingQualityId()) {
            put(PlayerParams.getGoogleAnalyticsIds().getCustomDimensionsIds().getVideoPlayingQualityId(), videoPlayingQuality);
        }
    }

    public void putVideoPlayingTitle(String videoPlayingTitle) {
        if (hasCustomDimensionsIds()
                && PlayerParams.getGoogleAnalyticsIds().getCustomDimensionsIds().hasVideoPlayingTitleId()) {
            put(PlayerParams.getGoogleAnalyticsIds().getCustomDimensionsIds().getVideoPlayingTitleId(), videoPlayingTitle);
        }
    }

    public void putVideoTitle(String videoTitle) {
        if (hasCustomDimensionsIds()
                && PlayerParams.getGoogleAnalyticsIds().getCustomDimensionsIds().hasVideoTitleId()) {
            put(PlayerParams.getGoogleAnalyticsIds().getCustomDimensionsIds().getVideoTitleId(), videoTitle);
        }
    }
}
