/*
 * Holds the configured custom metric slot numbers for playing length and postroll position, where
 * -1 means unset. For parcelling, writeToParcel writes both ints in a fixed order and the Parcel
 * constructor reads them back in that order.
 */
package com.gardenor.webediads.player.models.tags.ga;

import android.os.Parcel;
import android.os.Parcelable;

public class CustomMetricsIds implements Parcelable {
    public static final Creator<CustomMetricsIds> CREATOR = new Creator<CustomMetricsIds>() {
        @Override
        public CustomMetricsIds createFromParcel(Parcel in) {
            return new CustomMetricsIds(in);
        }

        @Override
        public CustomMetricsIds[] newArray(int size) {
            return new CustomMetricsIds[size];
        }
    };
    /**
     * Sentinel for an unset slot; 0 and any other value count as valid slots.
     */
    private static final int UNKNOWN_VALUE = -1;
    // Length of a full video play
    private int videoPlayingLengthId = UNKNOWN_VALUE;
    // Position of the postroll
    private int videoPostrollPositionId = UNKNOWN_VALUE;

    public CustomMetricsIds() {
    }

    /**
     * Must read in writeToParcel's order: playing length first, then postroll position.
     */
    protected CustomMetricsIds(Parcel in) {
        videoPlayingLengthId = in.readInt();
        videoPostrollPositionId = in.readInt();
    }

    public int getVideoPlayingLengthId() {
        return videoPlayingLengthId;
    }

    public int getVideoPostrollPositionId() {
        return videoPostrollPositionId;
    }

    /**
     * A fresh instance returns false here; after setVideoPlayingLengthId(2) it returns true.
     */
    public boolean hasVideoPlayingLengthId() {
        return getVideoPlayingLengthId() != UNKNOWN_VALUE;
    }

    public boolean hasVideoPostrollPositionId() {
        return getVideoPostrollPositionId() != UNKNOWN_VALUE;
    }

    public void setVideoPlayingLengthId(int videoPlayingLengthId) {
        this.videoPlayingLengthId = videoPlayingLengthId;
    }

    public void setVideoPostrollPositionId(int videoPostrollPositionId) {
        this.videoPostrollPositionId = videoPostrollPositionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any new field must be written here and read in the Parcel constructor at the same
        // position.
        dest.writeInt(videoPlayingLengthId);
        dest.writeInt(videoPostrollPositionId);
    }
}
