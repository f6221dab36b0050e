/*
 * Carries one forum id, read by Gson from "forumId" and moved through a Parcel as a single int.
 */
package com.quabezo.models.api.details;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

public class ForumDetails implements Details {

    @SerializedName("forumId")
    private int mForumID;

    /**
     * Leaves mForumID at 0; the class has no setter, so only Gson's field filling or the Parcel
     * constructor changes it.
     */
    public ForumDetails() {
    }

    public int getForumID() {
        return mForumID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mForumID);
    }

    /**
     * Reads the one int written by writeToParcel.
     */
    protected ForumDetails(Parcel in) {
        this.mForumID = in.readInt();
    }

    public static final Creator<ForumDetails> CREATOR = new Creator<ForumDetails>() {

        @Override
        public ForumDetails createFromParcel(Parcel source) {
            return new ForumDetails(source);
        }

        @Override
        public ForumDetails[] newArray(int size) {
            return new ForumDetails[size];
        }
    };

}
