/*
 * Models a game read from JSON by Gson field names and handed between Android components as a
 * Parcelable. On top of the JVBean fields it holds the release date, media, genres, reviews, news,
 * wikis, forum topics, stores and a selected machine. customDimens extends the superclass's
 * SparseArray with game-specific slots, and toGameInfo wraps that array with the id and title in
 * the smaller parcelable GameInfo. writeToParcel and the Parcel constructor must keep the same
 * field order, and GameRelease appends its own field after them. Key and Keys give id-plus-machine
 * identity for lists of games.
 */
package com.quabezo.models.api.games;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import annotation.ItemClass;

import com.google.gson.annotations.SerializedName;
import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.common.DetailedContent;
import com.quabezo.models.api.common.JVBean;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.details.ForumDetails;
import com.quabezo.models.api.details.StoreDetails;
import com.quabezo.models.api.forum.Topic;
import com.quabezo.models.api.news.News;
import com.quabezo.models.api.review.Reviews;
import com.quabezo.models.api.store.Stores;
import com.quabezo.models.api.videos.Video;
import com.quabezo.models.api.wikis.Wiki;
import com.quabezo.models.interfaces.IRelatedWikis;
import com.quabezo.util.IntPair;

import app.support.FrenchDateUtils;
import app.support.ParcelUtil;

import java.util.ArrayList;
import java.util.List;

import arrays.StringArrays;

import org.threeten.bp.LocalDate;

public class Game extends JVBean implements Parcelable, IRelatedWikis {

    /**
     * Passed to BeanInfo as the category when toGameInfo builds a GameInfo.
     */
    public static final int CATEGORY_ID = 8;

    public static final String VIDEOS_ARTIFACT = "videos";
    public static final String IMAGES_ARTIFACT = "images";
    public static final String DETAILS_ARTIFACT = "details";
    public static final String REVIEWS_ARTIFACT = "reviews";
    public static final String WIKIS_ARTIFACT = "wikis";
    public static final String NEWS_ARTIFACT = "game_news";
    public static final String SINGLE_REVIEW_ARTIFACT = "singleReview";
    public static final String USER_REVIEWS_ARTIFACT = "userReviews";
    public static final String ADD_REVIEW_ARTIFACT = "addReview";
    public static final String LIGHT_ARTIFACT = "light";

    private static final String FIELD_RELEASE_DATE = "releaseDate";
    private static final String FIELD_IMAGE_URL = "bgImage";
    private static final String FIELD_VIDEO_URL = "bgVideo";
    private static final String FIELD_COVER_URL = "coverUrl";
    private static final String FIELD_GENRES = "genres";
    private static final String FIELD_PUBLISH_DATE = "publishDate";
    private static final String FIELD_STORES = "stores";
    private static final String FIELD_VIDEOS = "videos";
    private static final String FIELD_IMAGES = "images";
    private static final String FIELD_DESC = "content";
    private static final String FIELD_REVIEWS = "reviews";
    private static final String FIELD_NEWS = "news";
    private static final String FIELD_WIKIS = "wikis";
    private static final String FIELD_TOPICS = "topics";
    private static final String FIELD_PEGI = "pegi";
    private static final String FIELD_PUBLISHERS = "publishers";

    @SerializedName(FIELD_RELEASE_DATE)
    protected String mReleaseDate;

    @SerializedName(FIELD_IMAGE_URL)
    protected String mImageUrl;

    @SerializedName(FIELD_VIDEO_URL)
    private Video mVideo;

    @SerializedName(FIELD_COVER_URL)
    protected String mCoverUrl;

    @SerializedName(FIELD_GENRES)
    protected List<Integer> mGenres;

    @SerializedName(FIELD_VIDEOS)
    private Content<Video> mVideos;

    @SerializedName(FIELD_IMAGES)
    private Content<Image> mImages;

    @SerializedName(FIELD_DESC)
    protected String mDescription;

    @SerializedName(FIELD_REVIEWS)
    protected Reviews mReviews;

    @SerializedName(FIELD_NEWS)
    private Content<JVContentBean> mNews;

    @SerializedName(FIELD_WIKIS)
    private Content<Wiki> mWikis;

    @SerializedName(FIELD_TOPICS)
    private DetailedContent<Topic, ForumDetails> mTopics;

    @SerializedName(FIELD_PEGI)
    protected List<String> mPegi;

    @SerializedName(FIELD_PUBLISHERS)
    protected List<String> mPublishers;

    @SerializedName(FIELD_STORES)
    protected DetailedContent<Stores, StoreDetails> mStores;

    /**
     * Bound to the JSON key "machine" directly rather than through a FIELD_ constant.
     */
    @SerializedName("machine")
    protected Integer mSelectedMachine;

    /**
     * Transient, so Gson neither reads nor writes it and it is only set through setDetails. It is
     * still written to and read from the Parcel at the end of the field order.
     */
    private transient GameDetails mDetails;

    public Game() {
    }

    public Game(int id, String title) {
        mId = id;
        mTitle = title;
    }

    @Override
    @NonNull
    public SparseArray<String> customDimens() {
        // Starts from the superclass's array and adds slots 7 to 13 and 67 on top of whatever it
        // already holds.
        SparseArray<String> superCustomDimens = super.customDimens();
        superCustomDimens.put(7, String.valueOf(getId()));
        superCustomDimens.put(8, getTitle());
        // The genre ids are joined with "_" after each passes through Config.GENRE_CONVERTER. The
        // machines in slot 12 are joined the same way through the machine alias converter.
        superCustomDimens.put(9, StringArrays.join("_", getGenres(), Config.GENRE_CONVERTER));
        // Publishers and PEGI are only put when their list is non-null, so slots 10 and 11 keep
        // any superclass value or stay unset.
        if (getPublishers() != null) {
            superCustomDimens.put(10, TextUtils.join("_", getPublishers()));
        }
        if (getPegi() != null) {
            superCustomDimens.put(11, TextUtils.join("_", getPegi()));
        }
        superCustomDimens.put(12, StringArrays.join("_", getMachines(), Config.MACHINE_ALIAS_CONVERTER));
        // The release state is chosen in order. An unparsable date gives "Unknown", and a date
        // strictly after today gives "Coming_Soon", so a game released today is not coming soon.
        // Otherwise a null store list gives "Not_In_Store_Anymore" and anything else gives
        // "In_Store". For example, a past date with mStores null yields "Not_In_Store_Anymore".
        FrenchDateUtils.ParsedDate parsedDate = FrenchDateUtils.parseDateDetails(mReleaseDate);
        String process =
                parsedDate == null ? "Unknown" :
                        parsedDate.date.isAfter(LocalDate.now()) ? "Coming_Soon" :
                                mStores == null ? "Not_In_Store_Anymore" : "In_Store";
        superCustomDimens.put(13, process);
        superCustomDimens.put(67, "gaming");
        return superCustomDimens;
    }

    /**
     * Identity is the id alone, consistent with equals below. Two games with the same id but a
     * different selected machine therefore collide in sets and maps; Key exists for that
     * distinction.
     */
    @Override
    public int hashCode() {
        return Integer.valueOf(getId()).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Game && ((Game) obj).getId() == getId();
    }

    /**
     * Compares the raw release date strings with TextUtils.equals, so two games with no date count
     * as the same date. A null other returns false.
     */
    public boolean sameDate(Game other) {
        return other != null && TextUtils.equals(mReleaseDate, other.mReleaseDate);
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    @ItemClass(Topic.class)
    public DetailedContent<Topic, ForumDetails> getTopics() {
        return mTopics;
    }

    public GameDetails getDetails() {
        return mDetails;
    }

    public List<Integer> getGenres() {
        return mGenres;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getReleaseDate() {
        return mReleaseDate;
    }

    @ItemClass(Stores.class)
    public DetailedContent<Stores, StoreDetails> getStores() {
        return mStores;
    }

    public Video getVideo() {
        return mVideo;
    }

    public Reviews getReviews() {
        return mReviews;
    }

    public List<String> getPegi() {
        return mPegi;
    }

    public List<String> getPublishers() {
        return mPublishers;
    }

    @ItemClass(News.class)
    public Content<JVContentBean> getNews() {
        return mNews;
    }

    @ItemClass(Image.class)
    public Content<Image> getImages() {
        return mImages;
    }

    @ItemClass(Video.class)
    public Content<Video> getVideos() {
        return mVideos;
    }

    @ItemClass(Wiki.class)
    public Content<Wiki> getWikis() {
        return mWikis;
    }

    public Integer getSelectedMachine() {
        return mSelectedMachine;
    }

    @Override
    @NonNull
    public String toString() {
        // mMachines is inherited from the superclass.
        return super.toString() + ", coverUrl = " + mCoverUrl + ", machines = " + mMachines;
    }

    /**
     * The superclass writes first, then every field in a fixed order. The Parcel constructor reads
     * in exactly this order, so adding, removing or reordering a line here requires the same
     * change there and in GameRelease.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.mReleaseDate);
        dest.writeString(this.mImageUrl);
        dest.writeParcelable(this.mVideo, flags);
        dest.writeString(this.mCoverUrl);
        // Goes through ParcelUtil for the Integer list and the nullable Integer at the end, while
        // the Content and DetailedContent wrappers use their own static helpers.
        ParcelUtil.writeIntegerList(dest, this.mGenres);
        Content.writeContent(dest, flags, this.mVideos);
        Content.writeContent(dest, flags, this.mImages);
        dest.writeString(this.mDescription);
        dest.writeParcelable(this.mReviews, flags);
        Content.writeContent(dest, flags, this.mNews);
        Content.writeContent(dest, flags, this.mWikis);
        DetailedContent.writeContent(dest, flags, this.mTopics);
        dest.writeStringList(this.mPegi);
        dest.writeStringList(this.mPublishers);
        DetailedContent.writeContent(dest, flags, this.mStores);
        ParcelUtil.writeInteger(dest, this.mSelectedMachine);
        dest.writeParcelable(this.mDetails, flags);
    }

    /**
     * Mirrors writeToParcel line for line. A reader that drifts by one field would read later
     * values into the wrong fields.
     */
    @SuppressWarnings("unchecked")
    protected Game(Parcel in) {
        super(in);
        this.mReleaseDate = in.readString();
        this.mImageUrl = in.readString();
        this.mVideo = in.readParcelable(Video.class.getClassLoader());
        this.mCoverUrl = in.readString();
        this.mGenres = ParcelUtil.readIntegerList(in);
        this.mVideos = Content.readContent(in, Video.class);
        this.mImages = Content.readContent(in, Image.class);
        this.mDescription = in.readString();
        this.mReviews = in.readParcelable(Reviews.class.getClassLoader());
        this.mNews = Content.readContent(in, JVContentBean.class);
        this.mWikis = Content.readContent(in, Wiki.class);
        this.mTopics = DetailedContent.readContent(in, Topic.class, ForumDetails.class);
        this.mPegi = in.createStringArrayList();
        this.mPublishers = in.createStringArrayList();
        this.mStores = DetailedContent.readContent(in, Stores.class, StoreDetails.class);
        this.mSelectedMachine = ParcelUtil.readInteger(in);
        // Reading details brings back any nested addin games too, since GameDetails parcels them
        // with Game.CREATOR.
        this.mDetails = in.readParcelable(GameDetails.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds a Game through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<Game> CREATOR = new Parcelable.Creator<Game>() {
        @Override
        public Game createFromParcel(Parcel source) {
            return new Game(source);
        }

        @Override
        public Game[] newArray(int size) {
            return new Game[size];
        }
    };

    public void setDetails(GameDetails details) {
        this.mDetails = details;
    }

    public void setReviews(Reviews reviews) {
        this.mReviews = reviews;
    }

    public void setVideos(Content<Video> videos) {
        this.mVideos = videos;
    }

    /**
     * Computes customDimens at call time, so the GameInfo holds the values from that moment and is
     * not updated if this game changes later.
     */
    public GameInfo toGameInfo() {
        return new GameInfo(getId(), getTitle(), customDimens());
    }

    /**
     * A lighter parcelable form of a game holding the BeanInfo fields plus the customDimens array.
     */
    public static class GameInfo extends BeanInfo {

        private SparseArray<String> mCustomDimens;

        public GameInfo(int id, String title, SparseArray<String> customDimens) {
            // Fixes the category to CATEGORY_ID and passes -1 as BeanInfo's third argument.
            super(id, CATEGORY_ID, -1, title);
            mCustomDimens = customDimens;
        }

        public SparseArray<String> getCustomDimens() {
            return mCustomDimens;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // The array is written after the BeanInfo fields and read back in that same position
            // below.
            ParcelUtil.writeSparseStringArray(dest, this.mCustomDimens);
        }

        protected GameInfo(Parcel in) {
            super(in);
            this.mCustomDimens = ParcelUtil.readSparseStringArray(in);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<GameInfo> CREATOR = new Parcelable.Creator<GameInfo>() {
            @Override
            public GameInfo createFromParcel(Parcel source) {
                return new GameInfo(source);
            }

            @Override
            public GameInfo[] newArray(int size) {
                return new GameInfo[size];
            }
        };
    }

    /**
     * Identifies a game together with a machine, so the same id on two machines gives two distinct
     * keys.
     */
    public static class Key {
        private int id;
        private int machine;

        public Key(int id, int machine) {
            this.id = id;
            this.machine = machine;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Key key = (Key) o;

            return id == key.id && machine == key.machine;
        }

        @Override
        public int hashCode() {
            // The usual 31-multiplier combination. For example, id 2 and machine 5 hash to 31 * 2
            // + 5 = 67.
            int result = id;
            result = 31 * result + machine;
            return result;
        }
    }

    public static class Keys {
        public static final String KEY = "gameKeys";
        private List<Key> games;

        /**
         * A null input keeps games null rather than empty. Each IntPair maps its first value to
         * the id and its second to the machine, in input order.
         */
        public Keys(List<IntPair> gpks) {
            if (gpks == null) {
                this.games = null;
            } else {
                this.games = new ArrayList<>(gpks.size());
                for (IntPair gpk : gpks) {
                    this.games.add(new Key(gpk.first, gpk.second));
                }
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Keys keys = (Keys) o;

            // Delegates to List.equals, so order matters and two Keys built from null lists are
            // equal. hashCode returns 0 in that null case to match.
            return games != null ? games.equals(keys.games) : keys.games == null;
        }

        @Override
        public int hashCode() {
            return games != null ? games.hashCode() : 0;
        }
    }

    /**
     * Returns null when no news content was loaded, otherwise the wrapped data list.
     */
    public List<JVContentBean> getRelatedNews() {
        return mNews != null ? mNews.getData() : null;
    }

    /**
     * Fulfils IRelatedWikis with the same wikis content the getter returns.
     */
    @Override
    public Content<Wiki> getRelatedWikis() {
        return getWikis();
    }
}
