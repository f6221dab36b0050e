/*
 * Holds the id and name of a user's level, read by Gson and written into parcels as its JSON
 * through JsonParcel, with CREATOR parsing that JSON back.
 */
package com.quabezo.models.api.level;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.quabezo.models.api.common.JsonParcel;

/** A user's level as the API sends it with the user. */
public class UserLevel implements Parcelable {
    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcel.write(dest, this);
    }

    public static final Creator<UserLevel> CREATOR = JsonParcel.creator(UserLevel.class);
}
