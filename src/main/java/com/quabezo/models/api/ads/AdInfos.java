/*
 * Bundles the device context sent with an ad request (position, connection type, platform,
 * language and version) into fields that Gson serializes under the annotated keys, and passes it
 * between components as a Parcelable. The public constructor sets every field, and the private
 * Parcel constructor rebuilds them in the same order that writeToParcel writes them.
 */
package com.quabezo.models.api.ads;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AdInfos implements Parcelable {

    public AdInfos(double latitude, double longitude, String connectionType, String platform, String language, String version) {
        this.mLatitude = latitude;
        this.mLongitude = longitude;
        this.mConnectionType = connectionType;
        this.mPlatform = platform;
        this.mLanguage = language;
        this.mVersion = version;
    }

    private AdInfos(final Parcel in) {
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
        mConnectionType = in.readString();
        mPlatform = in.readString();
        mLanguage = in.readString();
        mVersion = in.readString();
    }

    @SerializedName("latitude") private double mLatitude;
    @SerializedName("longitude") private double mLongitude;
    /**
     * Serialized under the key "connexion", not under a key named after the field.
     */
    @SerializedName("connexion") private String mConnectionType;
    @SerializedName("platform") private String mPlatform;
    @SerializedName("language") private String mLanguage;
    @SerializedName("version") private String mVersion;

    public static final Creator<AdInfos> CREATOR = new Creator<AdInfos>() {
        @Override
        public AdInfos createFromParcel(final Parcel in) {
            return new AdInfos(in);
        }

        @Override
        public AdInfos[] newArray(final int size) {
            return new AdInfos[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two doubles, then four strings; changing this order without changing the Parcel constructor
     * would shift every later value.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeString(mConnectionType);
        dest.writeString(mPlatform);
        dest.writeString(mLanguage);
        dest.writeString(mVersion);
    }
}
