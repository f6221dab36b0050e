/*
 * Parcelable pair of longs, an end time and a last-modified time, for one campaign. Both are
 * written and read in the same order.
 */
package com.gardenor.core.ads.immersive.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * When a campaign runs, in seconds since the epoch: {@code {"end": ..., "lastModified": ...}}.
 */
public class Period implements Parcelable {
    private long end;
    private long lastModified;

    /**
     * Reads end then lastModified, matching writeToParcel; swapping either side would exchange the
     * two times.
     */
    protected Period(Parcel in) {
        end = in.readLong();
        lastModified = in.readLong();
    }

    public long getEnd() {
        return end;
    }

    public long getLastModified() {
        return lastModified;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(end);
        dest.writeLong(lastModified);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Period> CREATOR = new Creator<Period>() {
        @Override
        public Period createFromParcel(Parcel in) {
            return new Period(in);
        }

        @Override
        public Period[] newArray(int size) {
            return new Period[size];
        }
    };
}
