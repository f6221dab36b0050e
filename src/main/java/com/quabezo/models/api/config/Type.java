/*
 * Describes a content type with an id and a name, read as part of a Category's list and parceled
 * as JSON through JsonParcel.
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

/** A content type inside a category. */
public class Type implements Parcelable {
    public static final Creator<Type> CREATOR = JsonParcel.creator(Type.class);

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
    public boolean equals(Object o) {
        // Equal by id only; hashCode returns the same id, so the two agree in hash-based
        // collections.
        return o instanceof Type && ((Type) o).mId == mId;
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
