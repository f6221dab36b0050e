/*
 * An immutable pair of ints with value equality and Parcel support, so it can be stored in hashed
 * collections and passed through Intents or Bundles. writeToParcel and the Parcel constructor
 * handle the two fields in the same order, first then second.
 */
package com.quabezo.util;

import android.os.Parcel;
import android.os.Parcelable;

public class IntPair implements Parcelable {
    public final int first;
    public final int second;

    public IntPair(final int first, final int second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        final IntPair intPair = (IntPair) o;

        return first == intPair.first && second == intPair.second;
    }

    @Override
    public int hashCode() {
        // Combines the fields with the usual 31 multiplier, so the order counts: (1, 2) gives 1*31
        // + 2 = 33, while (2, 1) gives 2*31 + 1 = 63.
        int result = first;
        result = 31 * result + second;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeInt(this.first);
        dest.writeInt(this.second);
    }

    /**
     * The reads must follow the exact order of the writes in writeToParcel, or the two values come
     * back swapped.
     */
    protected IntPair(final Parcel in) {
        this.first = in.readInt();
        this.second = in.readInt();
    }

    public static final Parcelable.Creator<IntPair> CREATOR = new Parcelable.Creator<IntPair>() {
        @Override
        public IntPair createFromParcel(final Parcel source) {
            return new IntPair(source);
        }

        @Override
        public IntPair[] newArray(final int size) {
            return new IntPair[size];
        }
    };
}
