/*
 * Holds a level read from JSON by Gson (an id, a label and a list of permissions) and passes it
 * between Android components as a Parcel. The Parcel is read back by position. writeToParcel and
 * the Parcel constructor must therefore keep the same order: id, then label, then permissions.
 */
package com.quabezo.models.api.level;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Level implements Parcelable {

    @SerializedName("id")
    public int mLevelId;

    @SerializedName("label")
    public String mLevelName;

    @SerializedName("permissions")
    public List<Permission> mLevelPermissions;

    public static final Creator<Level> CREATOR = new Creator<Level>() {
        @Override
        public Level createFromParcel(Parcel in) {
            return new Level(in);
        }

        @Override
        public Level[] newArray(int size) {
            return new Level[size];
        }
    };

    public int getLevelId() {
        return mLevelId;
    }

    public String getLevelName() {
        return mLevelName;
    }

    public List<Permission> getLevelPermissions() {
        return mLevelPermissions;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mLevelId);
        dest.writeString(mLevelName);
        // writeTypedList writes each Permission through its own writeToParcel, and the constructor
        // rebuilds the list with Permission.CREATOR, so a null list is read back as null.
        dest.writeTypedList(mLevelPermissions);
    }

    protected Level(Parcel in) {
        mLevelId = in.readInt();
        mLevelName = in.readString();
        mLevelPermissions = in.createTypedArrayList(Permission.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
