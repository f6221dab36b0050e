package com.gardenor.core.recycler.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A section header placed before the first item of a group of a recycler list. Sections are kept
 * with the list's saved state, so they are parcelable.
 */
public class Section implements Parcelable {

    public Section() {
    }

    protected Section(final Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
    }

    public static final Creator<Section> CREATOR = new Creator<Section>() {
        @Override
        public Section createFromParcel(final Parcel in) {
            return new Section(in);
        }

        @Override
        public Section[] newArray(final int size) {
            return new Section[size];
        }
    };
}
