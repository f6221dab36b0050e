/*
 * Models a content item that Gson fills from JSON keys such as imageUrl, videoUrls and pages, and
 * that moves between Android components as a Parcelable. Video selection works in two steps. The
 * quality-string overload scans the video links for a matching type. The Context-based methods
 * walk the ordered qualities from the video_qualities resource array: one returns the first hit,
 * the other builds QualitySource entries limited by premium status. Pages nest as child beans of
 * this same class and are parceled recursively. The parcel constructor must read fields in exactly
 * the order writeToParcel writes them, after the superclass's own fields.
 */
package com.quabezo.models.api.common;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.gson.annotations.SerializedName;
import com.quabezo.JVApplication;
import com.quabezo.R;
import com.quabezo.api.utils.JVGsonConverter;
import com.quabezo.models.api.comment.UserComment;
import com.quabezo.models.api.details.CommentDetails;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.api.games.VideoLink;
import com.quabezo.models.interfaces.IEditor;
import com.quabezo.models.interfaces.IRelatedGame;
import com.quabezo.util.premium.PremiumManager;
import com.gardenor.core.player.model.QualitySource;
import com.gardenor.core.player.model.VideoQuality;
import com.gardenor.util.collection.IterUtil;

import app.support.ParcelUtil;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.OffsetDateTime;

import annotation.ItemClass;

public class JVContentBean extends JVBean implements Parcelable, IRelatedGame, IEditor {

    private static final String RELATED_GAME_FIELD = "relatedGame";

    private static final String FIELD_VIDEO_URL = "videoUrls";
    protected static final String FIELD_IMAGE_URL = "imageUrl";
    protected static final String FIELD_IS_EDITOR = "isEditor";
    protected static final String FIELD_PUBLISH_DATE = "publishDate";
    private static final String FIELD_GENRES = "genres";
    private static final String FIELD_EVENTS = "events";

    @SerializedName(FIELD_GENRES)
    protected List<Integer> mGenres;

    @SerializedName(FIELD_EVENTS)
    protected List<Integer> mEvents;

    @SerializedName(FIELD_IMAGE_URL)
    protected String mImageUrl;

    @SerializedName(FIELD_IS_EDITOR)
    protected boolean mIsEditor;

    /**
     * video links, one per quality type (like 720p 1080p etc).
     */
    @SerializedName(FIELD_VIDEO_URL)
    protected List<VideoLink> mVideosUrl;

    /**
     * is this bean child of another one
     */
    protected boolean mChild;

    @SerializedName(FIELD_PUBLISH_DATE)
    protected OffsetDateTime mPublishDate;

    @SerializedName("images")
    protected List<String> mImageUrls;

    @SerializedName("pages")
    protected List<JVContentBean> mChildren;

    @SerializedName("isContributor")
    protected boolean mIsContributor;

    @SerializedName("isJvtech")
    protected boolean mIsJVTech;

    /**
     * Transient, so Gson skips it. It is set through setTopComments, yet it still survives
     * parceling through DetailedContent.writeContent and readContent.
     */
    private transient DetailedContent<UserComment, CommentDetails> mTopComments;

    @SerializedName(RELATED_GAME_FIELD)
    private Game mRelatedGame;

    public JVContentBean() {

    }

    /**
     * Tries each quality in the order the resource array lists them and returns the first
     * non-empty URL, so the array order sets the preference. It returns null when no link matches
     * any listed quality.
     */
    public String getAppropriateVideoUrl(Context context) {
        final String[] qualities = context.getResources().getStringArray(R.array.video_qualities);
        for (String quality : qualities) {
            final String url = getAppropriateVideoUrl(quality);
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        return null;
    }

    public List<JVContentBean> getChildren() {
        return mChildren;
    }

    public List<Integer> getEvents() {
        return mEvents;
    }

    public List<Integer> getGenres() {
        return mGenres;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public List<String> getImageUrls() {
        return mImageUrls;
    }

    public OffsetDateTime getPublishDate() {
        return mPublishDate;
    }

    /**
     * Builds the player's source list in resource-array order. A premium user gets every quality
     * that has a URL, while anyone else gets only 272p and 400p. For example, if the array lists
     * both 400p and 1080p and the bean has links for both, a non-premium user gets one entry
     * (400p) and a premium user gets two.
     */
    public List<QualitySource> getQualitiesAndUrl(Context context) {

        final boolean isPremium = PremiumManager.getInstance(context).isPremium();
        final List<QualitySource> stringVideoQualities = new ArrayList<>();

        final String[] qualities = context.getResources().getStringArray(R.array.video_qualities);
        for (String quality : qualities) {
            final String url = getAppropriateVideoUrl(quality);
            if (!TextUtils.isEmpty(url) && (isPremium || TextUtils.equals(quality, "272p") || TextUtils.equals(quality, "400p"))) {
                stringVideoQualities.add(new QualitySource(url, stringToVideoQuality(quality)));
            }
        }

        return stringVideoQualities;
    }

    @Override
    public Game getRelatedGame() {
        return mRelatedGame;
    }

    @ItemClass(UserComment.class)
    public DetailedContent<UserComment, CommentDetails> getTopComments() {
        return mTopComments;
    }

    public List<VideoLink> getVideosUrl() {
        return mVideosUrl;
    }

    public boolean hasMp4Video() {
        // True when at least one non-null link has a URL ending in .mp4, compared after
        // lowercasing, so a .MP4 suffix also counts. A null list gives false.
        return mVideosUrl != null && Iterables.any(mVideosUrl, new Predicate<VideoLink>() {
            @Override
            public boolean apply(VideoLink input) {
                return input != null && input.getUrl() != null && input.getUrl().toLowerCase().endsWith(".mp4");
            }
        });
    }

    public boolean isChild() {
        return mChild;
    }

    public boolean isContributor() {
        return mIsContributor;
    }

    @Override
    public boolean isEditor() {
        return mIsEditor;
    }

    public boolean isJvTech() {
        return mIsJVTech;
    }

    public void setChild(boolean child) {
        this.mChild = child;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    public void setPublishDate(OffsetDateTime publishDate) {
        this.mPublishDate = publishDate;
    }

    public void setTopComments(DetailedContent<UserComment, CommentDetails> topComments) {
        this.mTopComments = topComments;
    }

    /**
     * Any string outside these eight cases falls to VideoQuality.DEFAULT, so a new entry in
     * video_qualities needs its own case here to map to a specific quality.
     */
    public VideoQuality stringToVideoQuality(String quality) {
        switch (quality) {
            case "720p":
                return VideoQuality.QUALITY_720P;
            case "1080p":
                return VideoQuality.QUALITY_1080P;
            case "1440p":
                return VideoQuality.QUALITY_1440P;
            case "2160p":
                return VideoQuality.QUALITY_2160P;
            case "720p60":
                return VideoQuality.QUALITY_720P60;
            case "1080p60":
                return VideoQuality.QUALITY_1080P60;
            case "272p":
                return VideoQuality.QUALITY_240P;
            case "400p":
                return VideoQuality.QUALITY_400P;
            default:
                return VideoQuality.DEFAULT;
        }
    }

    public final static Parcelable.Creator<JVContentBean> CREATOR = new Parcelable.Creator<JVContentBean>() {

        @Override
        public JVContentBean createFromParcel(Parcel source) {
            return new JVContentBean(source);
        }

        @Override
        public JVContentBean[] newArray(int size) {
            return new JVContentBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes its fields first, and the parcel constructor calls super(in) first
        // to match. Every write below must keep the same order and width as the reads there.
        super.writeToParcel(dest, flags);
        dest.writeString(mImageUrl);
        ParcelUtil.writeObject(dest, mPublishDate);
        dest.writeByte((byte) (mIsEditor ? 1 : 0));
        dest.writeByte((byte) (mIsContributor ? 1 : 0));
        ParcelUtil.writeIntegerList(dest, mGenres);
        ParcelUtil.writeIntegerList(dest, mEvents);
        dest.writeTypedList(mVideosUrl);
        dest.writeStringList(mImageUrls);
        // The related game travels as a Gson JSON string. A null is written when there is no game,
        // so the reader can restore null instead of parsing.
        dest.writeString(mRelatedGame == null ? null : JVGsonConverter.getGson(JVApplication.appContext).toJson(mRelatedGame));
        DetailedContent.writeContent(dest, flags, mTopComments);

        // A count of -1 marks a null list, distinct from 0 for an empty one, so the reader can
        // restore null rather than an empty list. Each child goes through writeParcelable, which
        // records its class and recurses into this method.
        if (mChildren == null) {
            dest.writeInt(-1);
        } else {
            final int size = mChildren.size();
            dest.writeInt(size);
            for (int i = 0; i < size; ++i) {
                dest.writeParcelable(mChildren.get(i), flags);
            }
        }
        // The child flag is written as an int while the other booleans use bytes. The reader uses
        // readInt and readByte at the same positions to match.
        dest.writeInt(mChild ? 1 : 0);
        dest.writeByte((byte) (mIsJVTech ? 1 : 0));
    }

    /**
     * Restores fields in the order writeToParcel wrote them. A mismatch in order, or an int read
     * where a byte was written, shifts every later read.
     */
    protected JVContentBean(Parcel in) {
        super(in);
        mImageUrl = in.readString();
        mPublishDate = ParcelUtil.readObjectFromString(in);
        mIsEditor = in.readByte() != 0;
        mIsContributor = in.readByte() != 0;
        mGenres = ParcelUtil.readIntegerList(in);
        mEvents = ParcelUtil.readIntegerList(in);
        mVideosUrl = in.createTypedArrayList(VideoLink.CREATOR);
        mImageUrls = in.createStringArrayList();
        final String json = in.readString();
        mRelatedGame = json == null ? null : JVGsonConverter.getGson(JVApplication.appContext).fromJson(json, Game.class);
        mTopComments = DetailedContent.readContent(in, UserComment.class, CommentDetails.class);

        final int n;
        // A negative count leaves mChildren null. Otherwise each child is read back with this
        // class's loader, which recurses into this constructor.
        if ((n = in.readInt()) >= 0) {
            mChildren = new ArrayList<>(n);
            for (int i = 0; i < n; ++i) {
                mChildren.add((JVContentBean) in.readParcelable(JVContentBean.class.getClassLoader()));
            }
        }
        mChild = in.readInt() == 1;
        mIsJVTech = in.readByte() != 0;
    }

    /**
     * Returns the URL of the first link, in list order, that is non-null, has a non-empty URL and
     * has a type exactly equal to quality. The matched link is converted through VideoLink.TO_URL.
     * A list that IterUtil reports as empty, or no match, gives null.
     */
    public String getAppropriateVideoUrl(final String quality) {
        if (!IterUtil.isEmpty(mVideosUrl)) {
            final Optional<String> optional = Iterables.tryFind(mVideosUrl, new Predicate<VideoLink>() {
                @Override
                public boolean apply(VideoLink input) {
                    return input != null && !TextUtils.isEmpty(input.getUrl()) && TextUtils.equals(quality, input.getType());
                }
            }).transform(VideoLink.TO_URL);
            return optional.orNull();
        }
        return null;
    }
}
