/*
 * Stores an API video in Realm in a flattened, storable form and rebuilds a playable video from it
 * for offline use. The constructor from a Video joins the machines list into one ",,,"-separated
 * string, formats dates as ISO strings, serializes the custom dimensions to a string and converts
 * the user to a RealmUser. The nested Wrapper reverses each of these steps from a stored
 * RealmVideo. It also points the image at a downloaded copy when one exists and the video at the
 * local file provider. Wrapper extends Video and adds its own fields to the parcel after the
 * parent's data.
 */
package com.quabezo.models.realm.premium.content;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.quabezo.models.api.videos.Video;
import com.quabezo.models.premium.IOffline;
import com.quabezo.models.realm.premium.HasId;
import com.quabezo.models.realm.premium.RealmUser;
import com.quabezo.util.premium.PremiumDownloadManager;
import com.quabezo.util.premium.PremiumUtils;
import com.quabezo.util.premium.PremiumVideoFileProvider;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import app.support.FrenchDateUtils;
import app.support.ParcelUtil;
import arrays.StringArrays;

public class RealmVideo extends RealmObject implements HasId {
    /**
     * Realm primary key, so Realm holds at most one stored video per id; it is copied from the
     * source Video's id.
     */
    @PrimaryKey protected int mId;

    protected int mCategory;

    protected int mType;

    protected String mTitle;
    protected String mLinkUrl;
    /**
     * Not filled by either constructor; it is set only through setFilePath.
     */
    private String mFilePath;
    private String mImageUrl;
    private String mContentHtml;
    /**
     * Holds the machines joined with ",,," into one string; it stays null when the source had no
     * machines list.
     */
    protected String mMachines;
    /**
     * ISO-formatted text from FrenchDateUtils, or null when the source had no publish date;
     * Wrapper parses it back with parseOffsetDateTime.
     */
    protected String mPublishDate;
    private String mUpdateDate;
    protected boolean mEditor;
    protected boolean mIsJVTech;
    protected boolean mIsSponso;
    private int mDuration;
    private RealmUser mUser;
    /**
     * Serialized form of the video's custom dimensions, because a Realm field cannot hold a
     * SparseArray; Wrapper parses it back with parseSparseArray.
     */
    protected String mCustomDims;

    /**
     * Realm needs a no-argument constructor to create managed instances of a RealmObject subclass.
     */
    public RealmVideo() {
    }

    /**
     * Copies every persisted field from an API Video; nullable sources (machines, dates, user) are
     * only converted when present, so their fields stay null otherwise.
     */
    public RealmVideo(Video from) {
        mCategory = from.getCategory();
        mType = from.getType();
        mId = from.getId();
        mTitle = from.getTitle();
        mLinkUrl = from.getLinkUrl();
        mImageUrl = from.getImageUrl();
        if (from.getMachines() != null) {
            // machines are stored as a single string separated by ",,,"
            mMachines = TextUtils.join(",,,", from.getMachines());
        }
        if (from.getPublishDate() != null) {
            mPublishDate = FrenchDateUtils.formatIsoDateTime(from.getPublishDate());
        }
        mEditor = from.isEditor();
        mCustomDims = PremiumUtils.serializeSparseArray(from.customDimens());
        mDuration = from.getDuration();
        mContentHtml = from.getContentHtml();
        if (from.getUpdateDate() != null) {
            mUpdateDate = FrenchDateUtils.formatIsoDateTime(from.getUpdateDate());
        }
        if (from.getUser() != null) {
            // The nested user is stored as its own RealmUser, built from the API user.
            mUser = new RealmUser(from.getUser());
        }

        mIsJVTech = from.isJvTech();
        mIsSponso = from.isSponso();
    }

    @Override
    public int getId() {
        return mId;
    }

    public int getCategory() {
        return mCategory;
    }

    public int getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getLinkUrl() {
        return mLinkUrl;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getContentHtml() {
        return mContentHtml;
    }

    public String getMachines() {
        return mMachines;
    }

    public String getPublishDate() {
        return mPublishDate;
    }

    public String getUpdateDate() {
        return mUpdateDate;
    }

    public boolean isEditor() {
        return mEditor;
    }

    public boolean isJVTech() {
        return mIsJVTech;
    }

    public boolean isSponso() {
        return mIsSponso;
    }

    public int getDuration() {
        return mDuration;
    }

    public RealmUser getUser() {
        return mUser;
    }

    public String getCustomDims() {
        return mCustomDims;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setCategory(int category) {
        mCategory = category;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setLinkUrl(String linkUrl) {
        mLinkUrl = linkUrl;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setContentHtml(String contentHtml) {
        mContentHtml = contentHtml;
    }

    public void setMachines(String machines) {
        mMachines = machines;
    }

    public void setPublishDate(String publishDate) {
        mPublishDate = publishDate;
    }

    public void setUpdateDate(String updateDate) {
        mUpdateDate = updateDate;
    }

    public void setEditor(boolean editor) {
        mEditor = editor;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setUser(RealmUser user) {
        mUser = user;
    }

    public void setCustomDims(String customDims) {
        mCustomDims = customDims;
    }

    /**
     * Video rebuilt from a stored RealmVideo for offline playback; isFull always reports true and
     * both URL lookups return the local video URI.
     */
    public static class Wrapper extends Video implements IOffline {
        /**
         * Required by Parcelable; it rebuilds a Wrapper through the protected Parcel constructor
         * below.
         */
        public static final Parcelable.Creator<Wrapper> CREATOR = new Parcelable.Creator<Wrapper>() {
            @Override
            public Wrapper createFromParcel(Parcel in) {
                return new Wrapper(in);
            }

            @Override
            public Wrapper[] newArray(int size) {
                return new Wrapper[size];
            }
        };

        private SparseArray<String> mCustomDims;
        /**
         * Local download URI built from the video id at construction, not a remote stream URL.
         */
        private String mVideoUrl;

        /**
         * Use the {@link RealmVideo} as base
         */
        public Wrapper(Context context, RealmVideo from) {
            mCategory = from.getCategory();
            mType = from.getType();
            mId = from.getId();
            mTitle = from.getTitle();
            // get offline image if possible.
            mImageUrl = PremiumDownloadManager.findOfflineImage(context, from.getId(),
                                                                from.getImageUrl());

            if (from.getMachines() != null) {
                // Reverses the ",,," join, e.g. "3,,,7" splits into "3" and "7" before
                // StringArrays.join applies digitsParser; String.split drops trailing empty
                // pieces, so "3,,," yields only "3".
                mMachines = StringArrays.join(from.getMachines().split(",,,"),
                                              PremiumUtils.digitsParser);
            }
            if (from.getPublishDate() != null) {
                mPublishDate = FrenchDateUtils.parseOffsetDateTime(from.getPublishDate());
            }
            mIsEditor = from.isEditor();
            mDuration = from.getDuration();
            mLinkUrl = from.getLinkUrl();
            // Restores the SparseArray from the serialized string written by the RealmVideo
            // constructor.
            mCustomDims = PremiumUtils.parseSparseArray(from.getCustomDims());
            // Built only from the id, so the URI is produced whether or not the file has finished
            // downloading.
            mVideoUrl = PremiumVideoFileProvider.buildDownloadUri(context, from.getId()).toString();
            if (from.getUpdateDate() != null) {
                mUpdateDate = FrenchDateUtils.parseOffsetDateTime(from.getUpdateDate());
            }
            mContentHtml = from.getContentHtml();
            if (from.getUser() != null) {
                // The stored RealmUser is wrapped again with the context, in the same way this
                // video is wrapped.
                mUser = new RealmUser.Wrapper(context, from.getUser());
            }
            mIsJVTech = from.isJVTech();
            mIsSponso = from.isSponso();
        }

        @Override
        public String getAppropriateVideoUrl(String quality) {
            return mVideoUrl;
        }

        public String getVideoUrl() {
            return mVideoUrl;
        }

        @Override
        @NonNull
        public SparseArray<String> customDimens() {
            return mCustomDims;
        }

        @Override
        public String getAppropriateVideoUrl(Context context) {
            return mVideoUrl;
        }

        @Override
        public boolean isFull() {
            return true;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The parent's fields must go first; the Parcel constructor reads them back through
            // super(in) in the same order.
            super.writeToParcel(dest, flags);
            ParcelUtil.writeSparseStringArray(dest, mCustomDims);
            dest.writeString(mVideoUrl);
        }

        /**
         * Must read in exactly the order writeToParcel wrote: parent fields, then custom
         * dimensions, then the video URL.
         */
        protected Wrapper(Parcel in) {
            super(in);
            mCustomDims = ParcelUtil.readSparseStringArray(in);
            mVideoUrl = in.readString();
        }
    }
}
