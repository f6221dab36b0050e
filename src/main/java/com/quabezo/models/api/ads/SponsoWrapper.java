/*
 * Groups five named native ad slots from the JSON, each an independent Sponso that may be absent,
 * and parcels them as nested Parcelables. The slots are written and read in one fixed order, so
 * the five write calls and the five read calls must stay aligned.
 */
package com.quabezo.models.api.ads;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SponsoWrapper implements Parcelable {

    /**
     * Field names match the JSON keys exactly, and Gson leaves a slot null when its key is absent.
     */
    @SerializedName("NativeAdAnchorMiddleOneGame") public Sponso NativeAdAnchorMiddleOneGame;
    @SerializedName("NativeAdSponsoTabJvtech") public Sponso NativeAdSponsoTabJvtech;
    @SerializedName("NativeAdSponsoTabGame") public Sponso NativeAdSponsoTabGame;
    @SerializedName("NativeAdPinnedPublicationGame") public Sponso NativeAdPinnedPublicationGame;
    @SerializedName("NativeAdPinnedPublicationJvtech") public Sponso NativeAdPinnedPublicationJvtech;

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SponsoWrapper> CREATOR = new Creator<SponsoWrapper>() {
        @Override
        public SponsoWrapper createFromParcel(Parcel in) {
            return new SponsoWrapper(in);
        }

        @Override
        public SponsoWrapper[] newArray(int size) {
            return new SponsoWrapper[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records the class name before the data, and a null slot is written as a
        // null marker that reads back as null.
        dest.writeParcelable(NativeAdAnchorMiddleOneGame, flags);
        dest.writeParcelable(NativeAdSponsoTabJvtech, flags);
        dest.writeParcelable(NativeAdSponsoTabGame, flags);
        dest.writeParcelable(NativeAdPinnedPublicationGame, flags);
        dest.writeParcelable(NativeAdPinnedPublicationJvtech, flags);
    }

    protected SponsoWrapper(Parcel in) {
        // Sponso's class loader is passed so the recorded class name can be resolved when the slot
        // is unparcelled.
        NativeAdAnchorMiddleOneGame = in.readParcelable(Sponso.class.getClassLoader());
        NativeAdSponsoTabJvtech = in.readParcelable(Sponso.class.getClassLoader());
        NativeAdSponsoTabGame = in.readParcelable(Sponso.class.getClassLoader());
        NativeAdPinnedPublicationGame = in.readParcelable(Sponso.class.getClassLoader());
        NativeAdPinnedPublicationJvtech = in.readParcelable(Sponso.class.getClassLoader());
    }
}
