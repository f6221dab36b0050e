/*
 * Moves the pair across a Parcel as the raw string followed by the typed tree list; the Parcel
 * constructor reads them back in that same order and CREATOR builds instances from it.
 */
package com.quabezo.models.api.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.quabezo.models.api.comment.DalreMexTreeElement;

import java.util.List;

/**
 * Pairs the raw string with a tree of DalreMexTreeElement, read from the raw and tree JSON fields.
 */
public class DalreMexContent implements Parcelable {

    @SerializedName("raw")
    private String mRaw;

    @SerializedName("tree")
    private List<DalreMexTreeElement> mTree;

    /**
     * Leaves both fields null until Gson or the Parcel constructor fills them.
     */
    public DalreMexContent() {
    }

    public String getRaw() {
        return mRaw;
    }

    public List<DalreMexTreeElement> getTree() {
        return mTree;
    }

    protected DalreMexContent(Parcel in) {
        mRaw = in.readString();
        // createTypedArrayList gives null when writeTypedList was given a null list, so a missing
        // tree stays null after a round trip.
        mTree = in.createTypedArrayList(DalreMexTreeElement.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mRaw);
        dest.writeTypedList(mTree);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DalreMexContent> CREATOR = new Parcelable.Creator<DalreMexContent>() {
        @Override
        public DalreMexContent createFromParcel(Parcel in) {
            return new DalreMexContent(in);
        }

        @Override
        public DalreMexContent[] newArray(int size) {
            return new DalreMexContent[size];
        }
    };
}
