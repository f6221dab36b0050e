/*
 * Describes a badge read by Gson and parceled as its JSON through JsonParcel; equality and hashing
 * use the id only.
 */
package com.quabezo.models.api.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Function;
import com.google.common.collect.Ordering;
import com.google.gson.annotations.SerializedName;
import com.quabezo.models.api.common.JsonParcel;

import java.util.Comparator;
import java.util.List;

/** A user badge and its image. */
public class Badge implements Parcelable {
    public static final Creator<Badge> CREATOR = JsonParcel.creator(Badge.class);

    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;

    @SerializedName("imageUrl")
    private String mImageUrl;

    public String getImageUrl() {
        return mImageUrl;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    @Override
    public boolean equals(Object o) {
        // Two badges with the same id are equal even if their name or image differ, so a refreshed
        // copy matches the old one in sets and lists.
        return o instanceof Badge && ((Badge) o).mId == mId;
    }

    @Override
    public int hashCode() {
        return mId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcel.write(dest, this);
    }
}
