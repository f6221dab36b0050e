/*
 * Holds a review summary filled by Gson: whole and decimal averages, the total review count, four
 * range counts and the top reviews. The same values cross a Parcel in one fixed order, with the
 * review list last. The transient mParsed flag stays out of both JSON and the Parcel, so callers
 * toggle it in memory through setParsed, and it reads false on a copy rebuilt from a Parcel.
 */
package com.quabezo.models.api.details;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;
import com.quabezo.models.api.review.Review;

import java.util.List;

public class ReviewDetails implements Details {

    @SerializedName("reviewAverage")
    private int mReviewAverage;

    @SerializedName("reviewAverageDecimal")
    private float mReviewAverageDecimal;

    @SerializedName("reviewCount")
    private int mReviewCount;

    @SerializedName("reviewCount0to5")
    private int mReviewCount0to5;

    @SerializedName("reviewCount6to10")
    private int mReviewCount6to10;

    @SerializedName("reviewCount11to15")
    private int mReviewCount11to15;

    @SerializedName("reviewCount16to20")
    private int mReviewCount16to20;

    @SerializedName("topReviews")
    private List<Review> mTopReviews;

    private transient boolean mParsed;

    /**
     * Leaves all counts at 0 and the review list null until Gson fills them.
     */
    public ReviewDetails() {

    }

    public boolean isParsed() {
        return mParsed;
    }

    public void setParsed(boolean parsed) {
        mParsed = parsed;
    }

    public int getReviewAverage() {
        return mReviewAverage;
    }

    public float getReviewAverageDecimal() {
        return mReviewAverageDecimal;
    }

    public int getReviewCount() {
        return mReviewCount;
    }

    public int getReviewCount0to5() {
        return mReviewCount0to5;
    }

    public int getReviewCount11to15() {
        return mReviewCount11to15;
    }

    public int getReviewCount16to20() {
        return mReviewCount16to20;
    }

    public int getReviewCount6to10() {
        return mReviewCount6to10;
    }

    public List<Review> getTopReviews() {
        return mTopReviews;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is average, decimal average, total count, then the range counts from
        // 0to5 up to 16to20, which differs from the getter order. The Parcel constructor reads in
        // the same order, and swapping one line on either side shifts every later value.
        dest.writeInt(this.mReviewAverage);
        dest.writeFloat(this.mReviewAverageDecimal);
        dest.writeInt(this.mReviewCount);
        dest.writeInt(this.mReviewCount0to5);
        dest.writeInt(this.mReviewCount6to10);
        dest.writeInt(this.mReviewCount11to15);
        dest.writeInt(this.mReviewCount16to20);
        dest.writeTypedList(this.mTopReviews);
    }

    protected ReviewDetails(Parcel in) {
        this.mReviewAverage = in.readInt();
        this.mReviewAverageDecimal = in.readFloat();
        this.mReviewCount = in.readInt();
        this.mReviewCount0to5 = in.readInt();
        this.mReviewCount6to10 = in.readInt();
        this.mReviewCount11to15 = in.readInt();
        this.mReviewCount16to20 = in.readInt();
        // Review.CREATOR rebuilds each element; a null list written by writeTypedList comes back
        // as null, while an empty one comes back as an empty ArrayList.
        this.mTopReviews = in.createTypedArrayList(Review.CREATOR);
    }

    public static final Creator<ReviewDetails> CREATOR = new Creator<ReviewDetails>() {

        @Override
        public ReviewDetails createFromParcel(Parcel source) {
            return new ReviewDetails(source);
        }

        @Override
        public ReviewDetails[] newArray(int size) {
            return new ReviewDetails[size];
        }
    };

}
