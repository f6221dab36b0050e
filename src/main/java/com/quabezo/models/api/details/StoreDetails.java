/*
 * Holds the best price and store id of an item, mapped by Gson from "bestPrice" and "playStoreId",
 * and moved through a Parcel price first, then id.
 */
package com.quabezo.models.api.details;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import app.support.ParcelUtil;

public class StoreDetails implements Details {

    /**
     * Boxed so a missing price can stay null rather than 0.
     */
    @SerializedName("bestPrice")
    private Float mBestPrice;

    @SerializedName("playStoreId")
    private String mAppStoreId;

    public StoreDetails() {
    }

    public String getAppStoreId() {
        return mAppStoreId;
    }

    public Float getBestPrice() {
        return mBestPrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Goes through ParcelUtil because Parcel.writeFloat takes a primitive float and cannot
        // take a null Float; ParcelUtil.readFloat in the Parcel constructor reads it back at the
        // same position.
        ParcelUtil.writeFloat(dest, this.mBestPrice);
        dest.writeString(this.mAppStoreId);
    }

    protected StoreDetails(Parcel in) {
        this.mBestPrice = ParcelUtil.readFloat(in);
        this.mAppStoreId = in.readString();
    }

    public static final Creator<StoreDetails> CREATOR = new Creator<StoreDetails>() {

        @Override
        public StoreDetails createFromParcel(Parcel source) {
            return new StoreDetails(source);
        }

        @Override
        public StoreDetails[] newArray(int size) {
            return new StoreDetails[size];
        }
    };

}
