/*
 * Holds the configured custom dimension slot number for each of five tracked values, where -1
 * means the slot is not configured. CustomDimensions uses these numbers as SparseArray keys and
 * calls the has methods to learn whether a slot exists. Across Android Parcels, writeToParcel
 * writes the five ints in a fixed order and the Parcel constructor reads them back in that same
 * order.
 */
package com.gardenor.webediads.player.models.tags.ga;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomDimensionsIds implements Parcelable {
    public static final Creator<CustomDimensionsIds> CREATOR = new Creator<CustomDimensionsIds>() {
        @Override
        public CustomDimensionsIds createFromParcel(Parcel in) {
            return new CustomDimensionsIds(in);
        }

        @Override
        public CustomDimensionsIds[] newArray(int size) {
            return new CustomDimensionsIds[size];
        }
    };
    /**
     * Sentinel for an unset slot. Any other int, including 0 or another negative, counts as
     * configured: setVideoTitleId(0) makes hasVideoTitleId true.
     */
    private static final int UNKNOWN_VALUE = -1;
    // Title of the video
    private int videoTitleId = UNKNOWN_VALUE;
    // Title of the video playing
    private int videoPlayingTitleId = UNKNOWN_VALUE;
    // Quality of the video playing
    private int videoPlayingQualityId = UNKNOWN_VALUE;
    // URL of the VAST response of the ad
    private int vastUrlId = UNKNOWN_VALUE;
    // Details of the crash
    private int crashDetailsId = UNKNOWN_VALUE;

    /**
     * Starts with every slot unset until the setters run.
     */
    public CustomDimensionsIds() {
    }

    /**
     * Reads must follow writeToParcel's order exactly. All five fields are plain ints, so swapping
     * two reads would silently give one field another field's slot.
     */
    protected CustomDimensionsIds(Parcel in) {
        videoTitleId = in.readInt();
        videoPlayingTitleId = in.readInt();
        videoPlayingQualityId = in.readInt();
        vastUrlId = in.readInt();
        crashDetailsId = in.readInt();
    }

    public int getCrashDetailsId() {
        return crashDetailsId;
    }

    public int getVastUrlId() {
        return vastUrlId;
    }

    public int getVideoPlayingQualityId() {
        return videoPlayingQualityId;
    }

    public int getVideoPlayingTitleId() {
        return videoPlayingTitleId;
    }

    public int getVideoTitleId() {
        return videoTitleId;
    }

    /**
     * True for any slot other than -1. For example, after setCrashDetailsId(5) this returns true
     * and CustomDimensions stores crash details under key 5.
     */
    public boolean hasCrashDetailsId() {
        return getCrashDetailsId() != UNKNOWN_VALUE;
    }

    public boolean hasVastUrlId() {
        return getVastUrlId() != UNKNOWN_VALUE;
    }

    public boolean hasVideoPlayingQualityId() {
        return getVideoPlayingQualityId() != UNKNOWN_VALUE;
    }

    public boolean hasVideoPlayingTitleId() {
        return getVideoPlayingTitleId() != UNKNOWN_VALUE;
    }

    public boolean hasVideoTitleId() {
        return getVideoTitleId() != UNKNOWN_VALUE;
    }

    /**
     * Passing -1 unsets the slot again, and CustomDimensions then ignores crash details puts.
     */
    public void setCrashDetailsId(int crashDetailsId) {
        this.crashDetailsId = crashDetailsId;
    }

    public void setVastUrlId(int vastUrlId) {
        this.vastUrlId = vastUrlId;
    }

    public void setVideoPlayingQualityId(int videoPlayingQualityId) {
        this.videoPlayingQualityId = videoPlayingQualityId;
    }

    public void setVideoPlayingTitleId(int videoPlayingTitleId) {
        this.videoPlayingTitleId = videoPlayingTitleId;
    }

    public void setVideoTitleId(int videoTitleId) {
        this.videoTitleId = videoTitleId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here defines the Parcel layout that the Parcel constructor reads. A new
        // field must be added at the same position in both places.
        dest.writeInt(videoTitleId);
        dest.writeInt(videoPlayingTitleId);
        dest.writeInt(videoPlayingQualityId);
        dest.writeInt(vastUrlId);
        dest.writeInt(crashDetailsId);
    }
}
