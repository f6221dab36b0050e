package com.quabezo.models.api.review;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Predicate;
import com.google.gson.annotations.SerializedName;
import com.quabezo.models.api.common.JsonParcel;
import com.quabezo.models.interfaces.IMachineFiltered;

import java.util.ArrayList;
import java.util.List;

/**
 * The marks of a game on one machine: press test and preview, the reader's own review and the
 * readers' average (set by the converter from userReviewAverage).
 */
public class Reviews implements Parcelable, IMachineFiltered<Review> {

    /** Reviews holding at least one mark. */
    public static final Predicate<Reviews> NOT_EMPTY = new Predicate<Reviews>() {
        @Override
        public boolean apply(Reviews input) {
            return input != null && !input.getObjects().isEmpty();
        }
    };

    @SerializedName("machine")
    private Integer mMachine;
    @SerializedName("test")
    private Review mTest;
    @SerializedName("preview")
    private Review mPreview;
    @SerializedName("user")
    private Review mUser;
    @SerializedName("userReviewCount")
    private int mUserReviewCount;
    private Review mUsers;
    private boolean mUserLoaded;

    @Override
    public Integer getMachine() {
        return mMachine;
    }

    public Review getTest() {
        return mTest;
    }

    public Review getPreview() {
        return mPreview;
    }

    /** The signed-in reader's own review, if any. */
    public Review getUser() {
        return mUser;
    }

    public void setUser(Review user) {
        mUser = user;
    }

    /** The readers' average mark, if any. */
    public Review getUsers() {
        return mUsers;
    }

    public void setUsers(Review users) {
        mUsers = users;
    }

    public int getUserReviewCount() {
        return mUserReviewCount;
    }

    public boolean isUserLoaded() {
        return mUserLoaded;
    }

    public void setUserLoaded(boolean userLoaded) {
        mUserLoaded = userLoaded;
    }

    /** The marks present, in display order: test, preview, readers' average, own review. */
    @Override
    public List<Review> getObjects() {
        List<Review> out = new ArrayList<>(4);
        if (mTest != null) out.add(mTest);
        if (mPreview != null) out.add(mPreview);
        if (mUsers != null) out.add(mUsers);
        if (mUser != null) out.add(mUser);
        return out;
    }

    /** The game page shows its reviews block only when this holds a mark. */
    public List<Review> getReviewsList() {
        return getObjects();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcel.write(dest, this);
    }

    public static final Creator<Reviews> CREATOR = JsonParcel.creator(Reviews.class);
}
