/*
 * Adds the first page of a user's contents and of their reviewed games to the Profile. It parceled
 * as JSON through JsonParcel, so these fields travel with the inherited ones.
 */
package com.quabezo.models.api.user;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;
import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.api.common.JsonParcel;
import com.quabezo.models.api.review.ReviewedGame;

/** A user's public page: the profile with the first page of their contents and reviewed games. */
public class Page extends Profile {
    @SerializedName("contents")
    private Content<JVContentBean> mContents;
    @SerializedName("reviews")
    private Content<ReviewedGame> mReviews;

    public Content<JVContentBean> getContents() {
        return mContents;
    }

    public Content<ReviewedGame> getReviews() {
        return mReviews;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcel.write(dest, this);
    }

    /**
     * Hides Profile's CREATOR, so a Page read from a Parcel comes back as a Page and keeps its
     * contents and reviews.
     */
    public static final Creator<Page> CREATOR = JsonParcel.creator(Page.class);
}
