/*
 * Holds one mark of a game on one machine, with the machine, the game id, an isMe flag and an
 * optional decimal readers' average. The kind is written to both the transient mType and
 * mParceledType. getType prefers mType and falls back to mParceledType, so the kind survives the
 * JSON parceling, and getTitleId and equals keep working after a rebuild.
 */
package com.quabezo.models.api.review;

import android.os.Parcel;

import androidx.annotation.StringRes;

import com.google.gson.annotations.SerializedName;
import com.quabezo.R;
import com.quabezo.models.api.common.JsonParcel;
import com.quabezo.models.interfaces.IMachineFilteredItem;

/** One mark of a game on a machine: the press test or preview, a reader's review, or the readers' average. */
public class Review extends AbstractReview implements IMachineFilteredItem {

    @SerializedName("machine")
    private int mMachine;
    @SerializedName("gameId")
    private int mGameId;
    @SerializedName("isMe")
    private boolean mIsMe;
    /**
     * Null means there is no decimal average, which is what hasDecimalUserReview tests.
     */
    private Float mUserReviewDecimal;
    // kept apart from the transient mType so a parceled review keeps its kind
    private int mParceledType;

    public Review() {
    }

    public Review(int id) {
        mId = id;
    }

    public Review(int id, int mark, int type) {
        mId = id;
        mMark = mark;
        setType(type);
    }

    @Override
    public void setType(int type) {
        // Writes both copies, so the kind is still there once the transient one is dropped.
        super.setType(type);
        mParceledType = type;
    }

    @Override
    public int getType() {
        // A rebuilt review has mType 0, so a stored mParceledType of -1 makes this return -1 (a
        // preview). A kind set to 0 reads 0 either way.
        return mType != 0 ? mType : mParceledType;
    }

    public int getMachine() {
        return mMachine;
    }

    public int getGameId() {
        return mGameId;
    }

    public void setGameId(int gameId) {
        mGameId = gameId;
    }

    public boolean isMe() {
        return mIsMe;
    }

    public boolean hasDecimalUserReview() {
        return mUserReviewDecimal != null;
    }

    public Float getUserReviewDecimal() {
        return mUserReviewDecimal;
    }

    public void setUserReviewDecimal(Float userReviewDecimal) {
        mUserReviewDecimal = userReviewDecimal;
    }

    /** The heading of the mark's row, from its kind; 0 for none. */
    @StringRes
    public int getTitleId() {
        // Uses getType rather than mType so that a parceled review still gets its heading. The
        // case labels are the same colour resources that setType receives.
        switch (getType()) {
            case -1:
                return R.string.review_title_preview;
            case R.color.red:
                return R.string.review_title_test;
            case R.color.yellow:
                return R.string.review_title_user;
            case R.color.orange:
                return R.string.review_title_users;
            default:
                return 0;
        }
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Review)) return false;
        Review other = (Review) o;
        // Content, author and date are not compared: two reviews with the same id, kind and mark
        // are equal.
        return mId == other.mId && getType() == other.getType() && mMark == other.mMark;
    }

    @Override
    public int hashCode() {
        // Built from the same three values as equals. For id 2, kind -1 and mark 15 it gives 31 ×
        // (62 − 1) + 15 = 1906.
        return 31 * (31 * mId + getType()) + mMark;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcel.write(dest, this);
    }

    public static final Creator<Review> CREATOR = JsonParcel.creator(Review.class);
}
