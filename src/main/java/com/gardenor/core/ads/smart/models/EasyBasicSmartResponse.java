/*
 * Holds one ad server response, deserialized by Gson from the annotated JSON keys, with its click
 * and impression tracking URLs, and carries it between Android components as a Parcelable.
 * Tracking goes through NetworkUtil.hit. pixelPrint fires the impression URLs at most once per
 * instance, gated by mSeen, while hitUrlCounter fires the click counter every time it is called.
 * The parcel writer and the Parcel constructor must list fields in the same order, and subclasses
 * append their own fields after these.
 */
package com.gardenor.core.ads.smart.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.gardenor.util.network.NetworkUtil;

public class EasyBasicSmartResponse implements Parcelable {

    @SerializedName("clickUrl")
    protected String mClickUrl;
    @SerializedName("clickUrlCounter")
    protected String mClickUrlCounter;
    /**
     * Comma-separated list of extra impression URLs; pixelPrint splits it and hits each entry.
     */
    @SerializedName("pixelImpTierce")
    protected String mPixelImpTierce;
    @SerializedName("pxielImp")
    protected String mPixelImp;
    protected String mRawJson;
    /**
     * Set once impressions are sent; it is parcelled too, so a restored copy does not send them
     * again.
     */
    protected boolean mSeen;

    public static final Creator<EasyBasicSmartResponse> CREATOR = new Creator<EasyBasicSmartResponse>() {
        @Override
        public EasyBasicSmartResponse createFromParcel(Parcel in) {
            return new EasyBasicSmartResponse(in);
        }

        @Override
        public EasyBasicSmartResponse[] newArray(int size) {
            return new EasyBasicSmartResponse[size];
        }
    };

    public EasyBasicSmartResponse() {
    }

    public String getClickUrl() {
        return mClickUrl;
    }

    public String getClickUrlCounter() {
        return mClickUrlCounter;
    }

    public String getPixelImp() {
        return mPixelImp;
    }

    public String getPixelImpTierce() {
        return mPixelImpTierce;
    }

    public String getRawJson() {
        return mRawJson;
    }

    public void hitUrlCounter() {
        NetworkUtil.hit(mClickUrlCounter);
    }

    public boolean isSeen() {
        return mSeen;
    }

    /**
     * Sends the extra URLs first, skipped when null or empty, then mPixelImp, then marks the
     * response seen; a second call does nothing unless setSeen(false) clears the flag. For example
     * "u1,u2" is split into the array [u1, u2] before hitting.
     */
    public void pixelPrint() {
        if (!this.mSeen) {
            if (!TextUtils.isEmpty(mPixelImpTierce)) {
                NetworkUtil.hit(mPixelImpTierce.split(","));
            }
            NetworkUtil.hit(mPixelImp);
            this.mSeen = true;
        }
    }

    public void setClickUrl(String clickUrl) {
        mClickUrl = clickUrl;
    }

    public void setRawJson(String rawJson) {
        mRawJson = rawJson;
    }

    public void setSeen(boolean seen) {
        mSeen = seen;
    }

    @Override
    public String toString() {
        return "EasyBasicSmartResponse{" +
            "mClickUrl='" + mClickUrl + '\'' +
            ", mClickUrlCounter='" + mClickUrlCounter + '\'' +
            ", mPixelImpTierce='" + mPixelImpTierce + '\'' +
            ", mPixelImp='" + mPixelImp + '\'' +
            ", mRawJson='" + mRawJson + '\'' +
            '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mClickUrl);
        dest.writeString(mClickUrlCounter);
        dest.writeString(mPixelImpTierce);
        dest.writeString(mPixelImp);
        dest.writeString(mRawJson);
        // Boolean stored as one byte; the constructor treats any nonzero byte as true.
        dest.writeByte(mSeen ? (byte) 1 : (byte) 0);
    }

    protected EasyBasicSmartResponse(Parcel in) {
        mClickUrl = in.readString();
        mClickUrlCounter = in.readString();
        mPixelImpTierce = in.readString();
        mPixelImp = in.readString();
        mRawJson = in.readString();
        mSeen = in.readByte() != 0;
    }
}
