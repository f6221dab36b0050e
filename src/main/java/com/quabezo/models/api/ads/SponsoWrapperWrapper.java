/*
 * Matches the outer JSON object whose single "currentActiveNativeAds" key holds the group of ad
 * slots, and parcels that group as one nested Parcelable.
 */
package com.quabezo.models.api.ads;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SponsoWrapperWrapper implements Parcelable {

    @SerializedName("currentActiveNativeAds") public SponsoWrapper currentActiveNativeAds;

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SponsoWrapperWrapper> CREATOR = new Creator<SponsoWrapperWrapper>() {
        @Override
        public SponsoWrapperWrapper createFromParcel(Parcel in) {
            return new SponsoWrapperWrapper(in);
        }

        @Override
        public SponsoWrapperWrapper[] newArray(int size) {
            return new SponsoWrapperWrapper[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(currentActiveNativeAds, flags);
    }

    /**
     * Uses SponsoWrapper's class loader to resolve the class name written by writeParcelable; a
     * group written as null comes back as null.
     */
    protected SponsoWrapperWrapper(Parcel in) {
        currentActiveNativeAds = in.readParcelable(SponsoWrapper.class.getClassLoader());
    }
}
