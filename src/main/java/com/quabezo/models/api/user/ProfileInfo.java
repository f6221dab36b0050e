/*
 * Holds the facts shown on a profile, read from JSON and exposed read-only. It is parceled by
 * writing it back out as JSON through JsonParcel, so the two date fields travel in the same form
 * they arrive in.
 */
package com.quabezo.models.api.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.quabezo.models.api.common.JsonParcel;

import org.threeten.bp.OffsetDateTime;

/** The facts shown on a profile: gender, membership, last visit, post and comment counts. */
public class ProfileInfo implements Parcelable {
    /**
     * Kept as the raw string from the API.
     */
    @SerializedName("gender")
    private String mGender;
    @SerializedName("creationDate")
    private OffsetDateTime mCreationDate;
    /**
     * A string from the API, separate from mCreationDate; it is not computed from that date.
     */
    @SerializedName("creationSince")
    private String mCreationSince;
    @SerializedName("lastVisitDate")
    private OffsetDateTime mLastVisitDate;
    /**
     * Counts that are missing from the response stay at 0.
     */
    @SerializedName("forumCount")
    private int mForumCount;
    @SerializedName("commentCount")
    private int mCommentCount;

    public String getGender() {
        return mGender;
    }

    public OffsetDateTime getCreationDate() {
        return mCreationDate;
    }

    /** Days since the account was created, as text. */
    public String getCreationSince() {
        return mCreationSince;
    }

    public OffsetDateTime getLastVisitDate() {
        return mLastVisitDate;
    }

    public int getForumCount() {
        return mForumCount;
    }

    public int getCommentCount() {
        return mCommentCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The JSON form carries every field, so no field order has to be kept here.
        JsonParcel.write(dest, this);
    }

    public static final Creator<ProfileInfo> CREATOR = JsonParcel.creator(ProfileInfo.class);
}
