/*
 * Holds the state and top comments of a comment section, filled by Gson from the "state" and
 * "topComments" keys and passed between Android components as a Parcelable. Only the list and the
 * state cross a Parcel, written and read in that order. The transient mParsed flag is skipped by
 * Gson and is not parcelled, so it is false on every copy rebuilt from a Parcel.
 */
package com.quabezo.models.api.details;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;
import com.quabezo.models.api.comment.UserComment;
import com.quabezo.models.comment.State;

import java.util.Collections;
import java.util.List;

public class CommentDetails implements Details {

    @SuppressWarnings("unused")
    @SerializedName("state")
    @State
    private String mState;

    @SerializedName("topComments")
    private List<UserComment> mTopComments;

    /**
     * Kept only in memory; callers set and read it through setParsed and isParsed.
     */
    private transient boolean mParsed;

    public CommentDetails(List<UserComment> comments) {
        mTopComments = comments;
    }

    public CommentDetails(@State String state) {
        mState = state;
    }

    public CommentDetails() {
        // Starts with an immutable empty list, state "open" and not parsed, so getTopComments does
        // not return null after this constructor.
        this(Collections.emptyList(), "open", false);
    }

    private CommentDetails(List<UserComment> topComments, @State String state, boolean parsed) {
        mTopComments = topComments;
        mState = state;
        mParsed = parsed;
    }

    public List<UserComment> getTopComments() {
        return mTopComments;
    }

    @State
    public String getState() {
        return mState;
    }

    public boolean isParsed() {
        return mParsed;
    }

    public void setParsed(boolean parsed) {
        mParsed = parsed;
    }

    public void setState(@State String state) {
        mState = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mTopComments);
        dest.writeString(mState);
    }

    private CommentDetails(Parcel in) {
        this.mTopComments = in.createTypedArrayList(UserComment.CREATOR);
        this.mState = in.readString();
    }

    public static final Creator<CommentDetails> CREATOR = new Creator<CommentDetails>() {

        @Override
        public CommentDetails createFromParcel(Parcel source) {
            return new CommentDetails(source);
        }

        @Override
        public CommentDetails[] newArray(int size) {
            return new CommentDetails[size];
        }

    };

}
