/*
 * Holds a user's profile as read from JSON. The description is turned into a Spanned by
 * parseDalreMex, and mParsed records that this has run. Both are transient, so a profile rebuilt
 * from its JSON parcel has no text until restoreContext runs. getMachines and getUserLevel look
 * through to the user and cover a missing user.
 */
package com.quabezo.models.api.user;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.Spanned;

import com.google.gson.annotations.SerializedName;
import com.quabezo.models.api.common.JsonParcel;
import com.quabezo.models.api.level.UserLevel;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A user's profile page: the user, their description, badges, facts and counts. The description
 * is shown as text once parseDalreMex ran (off the main thread).
 */
public class Profile implements Parcelable {

    @SerializedName("user")
    protected User mUser;
    @SerializedName("description")
    protected String mDescription;
    @SerializedName("badges")
    protected List<Integer> mBadges;
    @SerializedName("info")
    protected ProfileInfo mInfo;
    @SerializedName("nbComments")
    protected int mNbComments;
    @SerializedName("nbReviews")
    protected int mNbReviews;
    @SerializedName("isMe")
    protected boolean mIsMe;

    /**
     * Null until parseDalreMex runs, and also null when there is no description.
     */
    private transient Spanned mTextContent;
    /**
     * Set even when the description is null, so restoreContext does not parse again.
     */
    private transient boolean mParsed;

    public Profile() {
    }

    public User getUser() {
        return mUser;
    }

    public String getDescription() {
        return mDescription;
    }

    public List<Integer> getBadges() {
        return mBadges;
    }

    public ProfileInfo getInfo() {
        return mInfo;
    }

    public int getNbComments() {
        return mNbComments;
    }

    public int getNbReviews() {
        return mNbReviews;
    }

    public boolean isMe() {
        return mIsMe;
    }

    public Set<Integer> getMachines() {
        // Returns an empty set instead of null when there is no user or the user has no machine
        // set.
        return mUser == null || mUser.getMachines() == null ? Collections.<Integer>emptySet() : mUser.getMachines();
    }

    public UserLevel getUserLevel() {
        // Null when there is no user.
        return mUser == null ? null : mUser.getUserLevel();
    }

    public Spanned getTextContent() {
        return mTextContent;
    }

    public boolean isParsed() {
        return mParsed;
    }

    public void parseDalreMex(Context context, String originScreen) {
        // Neither context nor originScreen is used: the description is wrapped as plain text with
        // no spans.
        mTextContent = mDescription == null ? null : new SpannableString(mDescription);
        mParsed = true;
    }

    public void restoreContext(Context context) {
        // Parses only if the flag is clear, for example on a profile rebuilt from its parcel.
        if (!mParsed) {
            parseDalreMex(context, null);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcel.write(dest, this);
    }

    public static final Creator<Profile> CREATOR = JsonParcel.creator(Profile.class);

    /** The body that saves the user's description. */
    public static class SaveDesc {
        /**
         * The only field of the request body, sent under the key "description".
         */
        @SerializedName("description")
        private final String mDescription;

        public SaveDesc(String description) {
            mDescription = description;
        }
    }
}
