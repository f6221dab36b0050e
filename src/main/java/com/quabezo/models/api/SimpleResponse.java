/*
 * Gson-mapped error body with message and type fields. It is Parcelable so it can be passed
 * through Android parcels and bundles.
 */
package com.quabezo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SimpleResponse implements Parcelable {

    @SerializedName("message")
    private String mMessage;

    @SerializedName("type")
    private String mType;

    public String getMessage() {
        return mMessage;
    }

    public String getType() {
        return mType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor below reads back in this same order. Reordering only one side would swap
        // message and type.
        dest.writeString(this.mMessage);
        dest.writeString(this.mType);
    }

    /**
     * A no-argument constructor that Gson and callers can use to create an empty instance.
     */
    public SimpleResponse() {
    }

    private SimpleResponse(Parcel in) {
        this.mMessage = in.readString();
        this.mType = in.readString();
    }

    /**
     * Android requires this CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<SimpleResponse> CREATOR = new Creator<SimpleResponse>() {
        @Override
        public SimpleResponse createFromParcel(Parcel source) {
            return new SimpleResponse(source);
        }

        @Override
        public SimpleResponse[] newArray(int size) {
            return new SimpleResponse[size];
        }
    };
}
