/*
 * Holds one permission entry of a level, a label and an integer value filled by Gson, and flattens
 * it to a Parcel so Level can carry a list of them.
 */
package com.quabezo.models.api.level;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Permission implements Parcelable {

    @SerializedName("label")
    private String mCategory;

    @SerializedName("value")
    private int mValue;

    public static final Parcelable.Creator<Permission> CREATOR = new Parcelable.Creator<Permission>() {
        @Override
        public Permission createFromParcel(Parcel in) {
            return new Permission(in);
        }

        @Override
        public Permission[] newArray(int size) {
            return new Permission[size];
        }
    };

    public String getCategory() {
        return mCategory;
    }

    public int getValue() {
        return mValue;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCategory);
        dest.writeInt(mValue);
    }

    /**
     * Reads the label before the value to match writeToParcel, because a Parcel is read by
     * position and swapping the two reads would misread both fields.
     */
    protected Permission(Parcel in) {
        mCategory = in.readString();
        mValue = in.readInt();
    }

    /**
     * No-argument constructor that Gson can use to create the object before it fills the annotated
     * fields.
     */
    public Permission() {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
