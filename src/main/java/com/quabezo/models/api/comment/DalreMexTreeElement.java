/*
 * Holds one node of a markup tree filled by Gson from the JSON keys type, text, url and children.
 * It carries the whole subtree through Android parcels by writing its own fields and then its
 * children recursively.
 */
package com.quabezo.models.api.comment;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.quabezo.models.comment.DalreMexType;

import java.util.List;

/** One node of the parsed markup of a user text: its kind, its own text or link, its children. */
public class DalreMexTreeElement implements Parcelable {

    @SerializedName("type")
    private String mType;
    @SerializedName("text")
    private String mText;
    @SerializedName("url")
    private String mUrl;
    @SerializedName("children")
    private List<DalreMexTreeElement> mChildren;

    public DalreMexTreeElement() {
    }

    /** Null for a kind this version doesn't know. */
    public DalreMexType getType() {
        // The raw string is kept rather than the enum, so a kind this version can't map still
        // survives a parcel round trip; the conversion runs anew on each call.
        return DalreMexType.fromString(mType);
    }

    public String getText() {
        return mText;
    }

    public String getUrl() {
        return mUrl;
    }

    public List<DalreMexTreeElement> getChildren() {
        return mChildren;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Each child is rebuilt through CREATOR, so
     * the subtree is restored depth-first, and a null child list comes back null.
     */
    protected DalreMexTreeElement(Parcel in) {
        mType = in.readString();
        mText = in.readString();
        mUrl = in.readString();
        mChildren = in.createTypedArrayList(CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mType);
        dest.writeString(mText);
        dest.writeString(mUrl);
        dest.writeTypedList(mChildren);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DalreMexTreeElement> CREATOR = new Creator<DalreMexTreeElement>() {
        @Override
        public DalreMexTreeElement createFromParcel(Parcel in) {
            return new DalreMexTreeElement(in);
        }

        @Override
        public DalreMexTreeElement[] newArray(int size) {
            return new DalreMexTreeElement[size];
        }
    };
}
