package com.quabezo.models.api.review;

import android.os.Parcel;

import com.quabezo.models.api.common.JsonParcel;

/** A review as one row of a flat list (the marks of a game on one machine, one after the other). */
public class FlatReview extends Review {

    public FlatReview() {
    }

    /** A copy of the review, keeping its kind. */
    public FlatReview(Review review) {
        super(review.getId(), review.getMark(), review.getType());
        mContent = review.mContent;
        mUser = review.mUser;
        mPublishDate = review.mPublishDate;
        setGameId(review.getGameId());
        setUserReviewDecimal(review.getUserReviewDecimal());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcel.write(dest, this);
    }

    public static final Creator<FlatReview> CREATOR = JsonParcel.creator(FlatReview.class);
}
