package com.quabezo.models.api.review;

import android.os.Parcel;

import com.quabezo.models.api.common.DalreMexContent;
import com.quabezo.models.api.common.JsonParcel;

/** The review a user wrote on a game, as shown on their profile page. */
public class PersonalReview extends FlatReview {

    public PersonalReview() {
    }

    public PersonalReview(int id, int mark, DalreMexContent content) {
        mId = id;
        mMark = mark;
        mContent = content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcel.write(dest, this);
    }

    public static final Creator<PersonalReview> CREATOR = JsonParcel.creator(PersonalReview.class);
}
