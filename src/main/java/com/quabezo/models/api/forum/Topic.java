/*
 * Models one forum topic: its id, the id of its forum, its title, author, last message date, a
 * status flag and an answer count. As an IForumTopic it returns its own id from both getId and
 * getTopicId, and mForumId from getForumId. getFlagDrawableRes turns the flag into an icon
 * resource. The Parcel methods write and read the seven fields in the same order.
 */
package com.quabezo.models.api.forum;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;

import com.google.gson.annotations.SerializedName;
import com.quabezo.R;
import com.quabezo.models.api.user.User;
import com.quabezo.models.interfaces.IForumTopic;

import app.support.ParcelUtil;

import org.threeten.bp.OffsetDateTime;

public class Topic implements Parcelable, IForumTopic {

    @SerializedName("id")
    private int mId;

    @SerializedName("forumId")
    private int mForumId;

    @SerializedName("title")
    private String mTitle;

    private User author;

    private OffsetDateTime lastMessageDate;

    private String flag;
    private int nbAnswers;

    public String getFlag() {
        return flag;
    }

    @DrawableRes
    public int getFlagDrawableRes() {
        // A null flag is swapped for an empty string because switching on a null String throws
        // NullPointerException; empty or unknown flags fall to the default icon. Matching is exact
        // and case-sensitive, so "pinned_locked" gives picto_forum_06 rather than the "pinned"
        // icon, and "Pinned" gives picto_forum_03.
        switch (flag != null ? flag : "") {
            case "resolved":
                return R.drawable.picto_forum_05;
            case "locked":
                return R.drawable.picto_forum_04;
            case "pinned":
                return R.drawable.picto_forum_01;
            case "hot":
                return R.drawable.picto_forum_02;
            case "pinned_locked":
                return R.drawable.picto_forum_06;
            default:
                return R.drawable.picto_forum_03;
        }
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public Integer getTopicId() {
        return mId;
    }

    @Override
    public int getForumId() {
        return mForumId;
    }

    public OffsetDateTime getLastMessageDate() {
        return lastMessageDate;
    }

    public User getUser() {
        return author;
    }

    public int getNbAnswers() {
        return nbAnswers;
    }

    public Topic() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mId);
        dest.writeInt(this.mForumId);
        dest.writeString(this.mTitle);
        // Writes the User with its class name so readParcelable can rebuild it with User's class
        // loader; a null author round-trips as null.
        dest.writeParcelable(this.author, flags);
        // Must stay paired with ParcelUtil.readObjectFromString in the Parcel constructor, at the
        // same position in the order.
        ParcelUtil.writeObject(dest, this.lastMessageDate);
        dest.writeString(this.flag);
        dest.writeInt(this.nbAnswers);
    }

    protected Topic(Parcel in) {
        this.mId = in.readInt();
        this.mForumId = in.readInt();
        this.mTitle = in.readString();
        this.author = in.readParcelable(User.class.getClassLoader());
        this.lastMessageDate = ParcelUtil.readObjectFromString(in);
        this.flag = in.readString();
        this.nbAnswers = in.readInt();
    }

    public static final Creator<Topic> CREATOR = new Creator<Topic>() {

        @Override
        public Topic createFromParcel(Parcel source) {
            return new Topic(source);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    public static class Ids {

        /**
         * Public constant string that callers can use as a key; Ids itself never reads it.
         */
        public static final String KEY = "ids_key";

        int[] topics;

        public Ids(int[] topics) {
            this.topics = topics;
        }
    }

}
