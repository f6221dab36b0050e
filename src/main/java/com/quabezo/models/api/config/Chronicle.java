/*
 * Describes a chronicle with an id and a name, usable as a filter entry through IFilterContent
 * with the name as its label. It sorts by name but is equal by id, so two chronicles with the same
 * name and different ids sort side by side yet stay distinct.
 */
package com.quabezo.models.api.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Function;
import com.google.common.collect.Ordering;
import com.google.gson.annotations.SerializedName;
import com.quabezo.models.api.common.JsonParcel;
import com.quabezo.models.interfaces.IFilterContent;

import java.util.Comparator;
import java.util.List;

/** A video chronicle (show) from the config tags. */
public class Chronicle implements IFilterContent, Comparable<Chronicle> {
    public static final Creator<Chronicle> CREATOR = JsonParcel.creator(Chronicle.class);

    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;

    public Chronicle() {
    }

    public Chronicle(int id, String name) {
        mId = id;
        mName = name;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    /** The filter label is the chronicle's name. */
    @Override
    public String text() {
        return mName;
    }

    /** Chronicles sort by name, ignoring case; a missing name sorts first. */
    @Override
    public int compareTo(Chronicle other) {
        // Null names become empty strings, so compareTo never throws on them; "abc" and "ABC"
        // compare as 0.
        String a = mName == null ? "" : mName;
        String b = other.mName == null ? "" : other.mName;
        return a.compareToIgnoreCase(b);
    }

    @Override
    public boolean equals(Object o) {
        // Consistent with hashCode, which returns the same id.
        return o instanceof Chronicle && ((Chronicle) o).mId == mId;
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
