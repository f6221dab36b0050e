/*
 * Models a video item that Gson fills from JSON. It adds the duration, comment state, HTML body,
 * Dailymotion id, author and related news to the fields inherited from JVContentBean. customDimens
 * adds video-specific entries on top of the map built by the superclass. The Parcelable pair
 * writes and reads the superclass fields first and this class's fields after them, in one fixed
 * order, and subclasses such as VideoChronicle append their own fields after these. PLAYABLE_ON_TV
 * is a reusable filter that selects videos with an MP4 source or a YouTube or Dailymotion first
 * link.
 */
package com.quabezo.models.api.videos;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.google.common.base.Predicate;
import com.google.gson.annotations.SerializedName;
import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.news.News;
import com.quabezo.models.api.user.User;
import com.quabezo.models.comment.State;
import com.quabezo.models.interfaces.IHtmlContent;
import com.quabezo.models.interfaces.ILastUpdate;
import com.quabezo.models.interfaces.IRelatedNews;
import com.quabezo.models.interfaces.IUser;
import com.gardenor.util.collection.IterUtil;

import app.support.ParcelUtil;
import app.support.VideoUrlUtil2;

import org.threeten.bp.OffsetDateTime;

public class Video extends JVContentBean implements IRelatedNews, ILastUpdate, IHtmlContent, IUser {

    public static final int CATEGORY_ID = 13;

    /**
     * Type ids that getTagTypeVideo turns into labels by comparing them with mType; any other
     * value gives an empty label.
     */
    public static final int TYPE_GAMING_LIVE = 6;
    public static final int TYPE_REPLAY = 72;
    public static final int TYPE_TRAILERS = 14;
    public static final int TYPE_TEASERS = 15;
    public static final int TYPE_CHRONICLES = 19;
    public static final int TYPE_GAMEPLAY = 20;
    public static final int TYPE_REPORTS = 17;
    public static final int TYPE_TESTS = 145;
    public static final int TYPE_MAKING_OF = 16;

    @SerializedName("duration")
    protected int mDuration;
    /**
     * Carries the State annotation, whose constants are "open", "closed" and "readonly".
     */
    @State
    @SerializedName("commentState")
    private String mCommentState;
    @SerializedName("isContent")
    private boolean mIsContent;

    /**
     * Transient, so Gson's default settings skip it and it is set only through
     * setVideoPlayingTitle, yet writeToParcel still carries it across a parcel round trip.
     */
    private transient String mVideoPlayingTitle;

    @SerializedName("updateDate")
    protected OffsetDateTime mUpdateDate;

    @SerializedName("content")
    protected String mContentHtml;

    /**
     * Starts as an empty string, so the field stays non-null when the JSON omits it, unless a null
     * is set or read back from a parcel.
     */
    @SerializedName("dailymotionId")
    private String mDailymotionId = "";

    @SerializedName("author")
    protected User mUser;

    @SerializedName("relatedNews")
    private Content<News> mRelatedNews;

    /**
     * Returns true as soon as the video has an MP4, returns false when there are no URLs, and
     * otherwise judges only the first URL.
     */
    public static final Predicate<Video> PLAYABLE_ON_TV = new Predicate<Video>() {
        @Override
        public boolean apply(Video video) {
            if (video.hasMp4Video()) {
                return true;
            }

            if (IterUtil.isEmpty(video.getVideosUrl())) {
                return false;
            }

            // Only index 0 is checked: if the first link is from neither YouTube nor Dailymotion
            // the result is false, even when a later link is from one of them.
            String videoUrl = video.getVideosUrl().get(0).getUrl();
            return VideoUrlUtil2.isYoutubeUrl(videoUrl) || VideoUrlUtil2.isDailymotionUrl(videoUrl);
        }
    };

    @Override
    public User getUser() {
        return null;
    }

    @Override
    public void setUser(User user) {

    }

    @NonNull
    @Override
    public SparseArray<String> customDimens() {
        // Starts from the parent's map, and SparseArray.put replaces an existing entry, so any key
        // below that the parent also set is overwritten.
        final SparseArray<String> customDimens = super.customDimens();

        customDimens.put(25, getTitle());
        // The type-name entry is added only when Config recognises the type, so unknown types
        // leave key 26 absent rather than null.
        if (Config.hasType(getType()))
            customDimens.put(26, Config.getTypeName(getType()));
        if (getRelatedGame() != null)
            customDimens.put(27, getRelatedGame().getTitle());

        // For id 42 and title "Super Game" this gives "42_Super_Game", and with a null title it
        // gives "42"; only spaces are replaced.
        String videoId = getId() + (getTitle() == null ? "" : "_" + getTitle().replaceAll(" ", "_"));
        customDimens.put(28, videoId);
        // Stores null when setVideoPlayingTitle has not been called.
        customDimens.put(29, mVideoPlayingTitle);
        customDimens.put(67, isJvTech() ? "high-tech" : "gaming");

        return customDimens;
    }

    @State
    public String getCommentState() {
        return mCommentState;
    }

    @Override
    public String getContentHtml() {
        return mContentHtml;
    }

    public String getDailymotionId() {
        return mDailymotionId;
    }

    public int getDuration() {
        return mDuration;
    }

    @Override
    public Content<News> getRelatedNews() {
        return mRelatedNews;
    }

    public String getTagTypeVideo() {

        String videoType = "";
        switch (mType) {
            case TYPE_TRAILERS:
                videoType = "Trailer";
                break;
            case TYPE_GAMING_LIVE:
                videoType = "Gaming Live";
                break;
            case TYPE_CHRONICLES:
                videoType = "Chronique";
                break;
            case TYPE_REPLAY:
                videoType = "Replay";
                break;
            case TYPE_GAMEPLAY:
                videoType = "Gameplay";
                break;
            case TYPE_REPORTS:
                videoType = "Report";
                break;
            case TYPE_TEASERS:
                videoType = "Teaser";
                break;
            case TYPE_MAKING_OF:
                videoType = "Makingof";
                break;
            case TYPE_TESTS:
                videoType = "Test";
                break;
        }
        return videoType;
    }

    @Override
    public OffsetDateTime getUpdateDate() {
        return mUpdateDate;
    }

    public boolean isContent() {
        return mIsContent;
    }

    public void setDailymotionId(String dailymotionId) {
        mDailymotionId = dailymotionId;
    }

    public void setVideoPlayingTitle(String videoPlayingTitle) {
        mVideoPlayingTitle = videoPlayingTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.mDuration);
        dest.writeString(this.mCommentState);
        // The boolean is written as byte 1 or 0, and the constructor treats any nonzero byte as
        // true.
        dest.writeByte(this.mIsContent ? (byte) 1 : (byte) 0);
        dest.writeString(this.mVideoPlayingTitle);
        ParcelUtil.writeObject(dest, this.mUpdateDate);
        dest.writeString(this.mContentHtml);
        dest.writeString(this.mDailymotionId);
        dest.writeParcelable(this.mUser, flags);
        Content.writeContent(dest, flags, this.mRelatedNews);
    }

    public Video() {
    }

    /**
     * Reads after super(in) consumes the superclass fields, in the same sequence writeToParcel
     * used, ending with the related news so that subclasses can continue reading after it.
     */
    protected Video(Parcel in) {
        super(in);
        this.mDuration = in.readInt();
        this.mCommentState = in.readString();
        this.mIsContent = in.readByte() != 0;
        this.mVideoPlayingTitle = in.readString();
        this.mUpdateDate = ParcelUtil.readObjectFromString(in);
        this.mContentHtml = in.readString();
        this.mDailymotionId = in.readString();
        this.mUser = in.readParcelable(User.class.getClassLoader());
        this.mRelatedNews = Content.readContent(in, News.class);
    }

    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel source) {
            return new Video(source);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
