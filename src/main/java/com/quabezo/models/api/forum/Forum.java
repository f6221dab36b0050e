/*
 * Models a forum that also serves as an IForumTopic, carrying its id, its title and a Content of
 * Topic objects read from the "topics" key. Through the interface, getForumId returns the forum's
 * own id and getTopicId is always null. Parcelling writes the id, the title and then the topic
 * content, and the private Parcel constructor reads them back in that order.
 */
package com.quabezo.models.api.forum;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.quabezo.models.api.common.Content;
import com.quabezo.models.interfaces.IForumTopic;

public class Forum implements Parcelable, IForumTopic {

    private static final String FIELD_FORUM = "topics";

    @SerializedName("id")
    private int mId;

    @SerializedName("title")
    private String mTitle;

    @SerializedName(FIELD_FORUM)
    private Content<Topic> mTopic;

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public Content<Topic> getTopic() {
        return mTopic;
    }

    @Override
    public Integer getTopicId() {
        return null;
    }

    @Override
    public int getForumId() {
        return mId;
    }

    public Forum() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mId);
        dest.writeString(this.mTitle);
        Content.writeContent(dest, flags, this.mTopic);
    }

    private Forum(Parcel in) {
        this.mId = in.readInt();
        this.mTitle = in.readString();
        // Content.readContent is given the element class Topic and is the counterpart of
        // Content.writeContent in writeToParcel.
        this.mTopic = Content.readContent(in, Topic.class);
    }

    public static final Creator<Forum> CREATOR = new Creator<Forum>() {

        @Override
        public Forum createFromParcel(Parcel source) {
            return new Forum(source);
        }

        @Override
        public Forum[] newArray(int size) {
            return new Forum[size];
        }
    };

    /**
     * Wraps a package-private array of forum ids. The constructor stores the given array itself,
     * so later changes by the caller show through.
     */
    public static class Ids {

        int[] forums;

        public Ids(int[] forums) {
            this.forums = forums;
        }
    }

}
