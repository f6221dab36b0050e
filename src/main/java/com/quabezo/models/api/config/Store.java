package com.quabezo.models.api.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.quabezo.models.api.common.JsonParcel;

/** A shop from the config (name and logo), looked up by id for the game store lists. */
public class Store implements Parcelable {
    public static final Creator<Store> CREATOR = JsonParcel.creator(Store.class);

    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
    @SerializedName("imageUrl")
    public String imageUrl;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcel.write(dest, this);
    }
}
