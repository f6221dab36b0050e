/*
 * Holds a review's mark, text, author and date as read from JSON, plus a kind and a rendered text
 * that the app sets itself. parseDalreMex renders the content into a Spanned and remembers the
 * origin screen it was given. restoreContext renders again with that remembered screen, so
 * getSpannedContent returns null until one of the two has run. The nested Body is the outgoing
 * form of a review, parceled field by field.
 */
package com.quabezo.models.api.review;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;

import com.google.gson.annotations.SerializedName;
import com.quabezo.models.api.comment.DalreMexRenderer;
import com.quabezo.models.api.common.DalreMexContent;
import com.quabezo.models.api.user.User;
import com.quabezo.models.interfaces.IUserText;

import org.threeten.bp.OffsetDateTime;

/**
 * A mark (0-20) with, for a reader's review, its author and text. The type tells what the mark
 * is: -1 a preview, otherwise the colour resource of its kind (test, the reader's own review, the
 * readers' average); it is set after parsing, never read from the API.
 */
public abstract class AbstractReview implements IUserText {

    @SerializedName("id")
    protected int mId;
    @SerializedName("mark")
    protected int mMark;
    @SerializedName("content")
    protected DalreMexContent mContent;
    @SerializedName("user")
    protected User mUser;
    @SerializedName("publishDate")
    protected OffsetDateTime mPublishDate;

    /**
     * Transient, so serialisation drops it and it reads 0 on a rebuilt object; a subclass must
     * keep the kind elsewhere if it has to survive.
     */
    protected transient int mType;
    /**
     * Not transient, so the origin screen survives serialisation and restoreContext can render
     * again with the same value.
     */
    private String mOriginScreen;
    /**
     * Transient: after the object is rebuilt this is null until parseDalreMex or restoreContext
     * runs again.
     */
    private transient Spanned mSpannedContent;

    protected AbstractReview() {
    }

    @Override
    public int getId() {
        return mId;
    }

    public int getMark() {
        return mMark;
    }

    public void setMark(int mark) {
        mMark = mark;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public DalreMexContent getContent() {
        return mContent;
    }

    @Override
    public User getUser() {
        return mUser;
    }

    @Override
    public void setUser(User user) {
        mUser = user;
    }

    @Override
    public OffsetDateTime getPublishDate() {
        return mPublishDate;
    }

    @Override
    public Spanned getSpannedContent() {
        return mSpannedContent;
    }

    /**
     * Stores the origin screen before rendering so that a later restoreContext reuses it.
     */
    public void parseDalreMex(Context context, String originScreen) {
        mOriginScreen = originScreen;
        mSpannedContent = DalreMexRenderer.render(context, mContent, originScreen);
    }

    /**
     * Needs an earlier parseDalreMex call; without one, mOriginScreen is null and the render is
     * given a null origin screen.
     */
    public void restoreContext(Context context) {
        parseDalreMex(context, mOriginScreen);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** A reader's review as it is sent: its mark, its text and whether to show it on the profile. */
    public static class Body implements Parcelable {
        @SerializedName("addToProfile")
        private final boolean mAddToProfile;
        @SerializedName("mark")
        private final int mMark;
        @SerializedName("content")
        private final String mContent;

        public Body(boolean addToProfile, int mark, String content) {
            mAddToProfile = addToProfile;
            mMark = mark;
            mContent = content;
        }

        /**
         * Reads in the same order writeToParcel writes (flag, mark, content); changing the order
         * on one side only shifts every field that follows.
         */
        protected Body(Parcel in) {
            mAddToProfile = in.readInt() != 0;
            mMark = in.readInt();
            mContent = in.readString();
        }

        public boolean isAddToProfile() {
            return mAddToProfile;
        }

        public int getMark() {
            return mMark;
        }

        public String getContent() {
            return mContent;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A boolean goes in as 1 or 0, and the constructor reads any value other than 0 as
            // true.
            dest.writeInt(mAddToProfile ? 1 : 0);
            dest.writeInt(mMark);
            dest.writeString(mContent);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Body> CREATOR = new Creator<Body>() {
            @Override
            public Body createFromParcel(Parcel in) {
                return new Body(in);
            }

            @Override
            public Body[] newArray(int size) {
                return new Body[size];
            }
        };
    }
}
