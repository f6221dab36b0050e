/*
 * Describes a game mode with an id and a name, parceled as JSON through JsonParcel.
 * STRING_CONVERTER maps a mode id to its name through Config, and ALPHA_ORDERING sorts modes by
 * name.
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

/** A game mode (solo, multiplayer...) from the config tags. */
public class Mode implements Parcelable {
    public static final Creator<Mode> CREATOR = JsonParcel.creator(Mode.class);

    @SerializedName("id")
    private int mId;
    @SerializedName("name")
    private String mName;

    /** Looks up a name from its id through Config. */
    public static final Function<Integer, String> STRING_CONVERTER = new Function<Integer, String>() {
        @Override
        public String apply(Integer input) {
            return Config.getModeName(input);
        }
    };

    /** By name, case-insensitively. */
    public static final Comparator<Mode> ALPHA_ORDERING = new Comparator<Mode>() {
        @Override
        public int compare(Mode a, Mode b) {
            // Null names compare as empty strings and sort first; case is ignored, so "Solo" and
            // "solo" tie.
            return String.CASE_INSENSITIVE_ORDER.compare(a.mName == null ? "" : a.mName, b.mName == null ? "" : b.mName);
        }
    };

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    @Override
    public boolean equals(Object o) {
        // Equality by id, consistent with hashCode.
        return o instanceof Mode && ((Mode) o).mId == mId;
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
