/*
 * Holds a Game from a user's profile together with the PersonalReview that user wrote on it. It is
 * parceled as the Game's fields followed by the review.
 */
package com.quabezo.models.api.review;

import android.os.Parcel;

import com.quabezo.models.api.games.Game;

/** A game on a user's profile page, with the review they wrote on it. */
public class ReviewedGame extends Game {

    private PersonalReview mReview;

    public ReviewedGame() {
    }

    public PersonalReview getReview() {
        return mReview;
    }

    public void setReview(PersonalReview review) {
        mReview = review;
    }

    protected ReviewedGame(Parcel in) {
        super(in);
        // Must follow super(in), because writeToParcel writes the review after the Game's fields.
        // A null review written by writeParcelable reads back as null.
        mReview = in.readParcelable(PersonalReview.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The same order as the Parcel constructor: the Game's fields first, then the review.
        dest.writeParcelable(mReview, flags);
    }

    public static final Creator<ReviewedGame> CREATOR = new Creator<ReviewedGame>() {
        @Override
        public ReviewedGame createFromParcel(Parcel in) {
            return new ReviewedGame(in);
        }

        @Override
        public ReviewedGame[] newArray(int size) {
            return new ReviewedGame[size];
        }
    };
}
