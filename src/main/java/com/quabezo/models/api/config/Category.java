/*
 * Describes a category with its list of types, filled by Gson and parceled as JSON through
 * JsonParcel; its identity is the id.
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

/** A content category of the config, with its types. */
public class Category implements Parcelable {
    public static final Creator<Category> CREATOR = JsonParcel.creator(Category.class);

    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;

    @SerializedName("types")
    private List<Type> mTypes;

    public List<Type> getTypes() {
        // Gson leaves the field null when the JSON has no types key, so callers get an empty list
        // instead and can iterate without a null check.
        return mTypes == null ? java.util.Collections.<Type>emptyList() : mTypes;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    @Override
    public boolean equals(Object o) {
        // Equal by id alone, and hashCode returns that same id, so the two agree.
        return o instanceof Category && ((Category) o).mId == mId;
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
