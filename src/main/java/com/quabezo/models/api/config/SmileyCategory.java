/*
 * Groups smileys into one category for the config. Each category has an id, an icon URL and a
 * separate URL for its selected state. It is Parcelable; its smileys are nested inside its parcel
 * through Smiley.CREATOR and Smiley's own writeToParcel.
 */
package com.quabezo.models.api.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SmileyCategory implements Parcelable {
    @SerializedName("id")
    private int mId;

    @SerializedName("imageUrl")
    private String mImageUrl;

    @SerializedName("selectedImageUrl")
    private String mSelectedImageUrl;

    @SerializedName("smileys")
    private List<Smiley> mSmileys;

    public static final Creator<SmileyCategory> CREATOR = new Creator<SmileyCategory>() {
        @Override
        public SmileyCategory createFromParcel(Parcel in) {
            return new SmileyCategory(in);
        }

        @Override
        public SmileyCategory[] newArray(int size) {
            return new SmileyCategory[size];
        }
    };

    public SmileyCategory() {
    }

    /**
     * Stores the given list reference as is, so later changes to the caller's list show through
     * getSmileys.
     */
    public SmileyCategory(int id, String imageUrl, String selectedImageUrl, List<Smiley> smileys) {
        mId = id;
        mImageUrl = imageUrl;
        mSelectedImageUrl = selectedImageUrl;
        mSmileys = smileys;
    }

    protected SmileyCategory(Parcel in) {
        mId = in.readInt();
        mImageUrl = in.readString();
        mSelectedImageUrl = in.readString();
        // Reads the list that writeTypedList wrote last. If a null list was written, this yields
        // null rather than an empty list.
        mSmileys = in.createTypedArrayList(Smiley.CREATOR);
    }

    public int getId() {
        return mId;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getSelectedImageUrl() {
        return mSelectedImageUrl;
    }

    public List<Smiley> getSmileys() {
        return mSmileys;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here (id, image URL, selected image URL, smileys) must match the Parcel
        // constructor.
        dest.writeInt(mId);
        dest.writeString(mImageUrl);
        dest.writeString(mSelectedImageUrl);
        // Writes a count followed by each smiley via Smiley.writeToParcel.
        dest.writeTypedList(mSmileys);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
