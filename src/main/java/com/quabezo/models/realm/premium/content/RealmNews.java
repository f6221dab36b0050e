/*
 * Stores a news article in Realm as flat columns and rebuilds a Parcelable News from them. The
 * News constructor flattens image URLs and machines into strings joined with ",,,", joins genres
 * with "|||", formats dates with FrenchDateUtils.formatIsoDateTime, serializes custom dimensions
 * and copies the author into a RealmUser. The nested Wrapper reverses each step: it splits the
 * strings, parses dates and passes image URLs through PremiumDownloadManager lookups keyed by the
 * article id. Its full flag decides whether only summary fields or all fields are filled, and both
 * the flag and the custom dimensions are parceled after the News data.
 */
package com.quabezo.models.realm.premium.content;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.quabezo.models.api.news.News;
import com.quabezo.models.premium.IOffline;
import com.quabezo.models.realm.premium.HasId;
import com.quabezo.models.realm.premium.HasUser;
import com.quabezo.models.realm.premium.RealmUser;
import com.quabezo.util.premium.PremiumDownloadManager;
import com.quabezo.util.premium.PremiumUtils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import app.support.FrenchDateUtils;
import app.support.ParcelUtil;
import arrays.StringArrays;

public class RealmNews extends RealmObject implements HasUser, HasHtml, HasId {

    /**
     * Realm primary key; Wrapper also uses this id to look up the article's offline images.
     */
    @PrimaryKey protected int mId;
    protected String mTitle;
    protected String mLinkUrl;
    private String mImageUrl;
    /**
     * Image URL list joined with ",,,"; stays null when the source article had no list.
     */
    private String mImageUrls;
    /**
     * Machines joined with ",,,"; Wrapper maps each piece back through PremiumUtils.digitsParser.
     */
    protected String mMachines;
    /**
     * Stored as text from FrenchDateUtils.formatIsoDateTime and read back with
     * parseOffsetDateTime, so both must agree on the format.
     */
    protected String mPublishDate;
    protected boolean mEditor;
    protected boolean mContributor;
    protected String mGenres;
    /**
     * Text from PremiumUtils.serializeSparseArray, the only form Wrapper can parse back with
     * parseSparseArray.
     */
    protected String mCustomDims;
    private RealmUser mUser;
    private String mUpdateDate;
    private String mContentHtml;
    protected int mCategory;
    protected int mType;
    protected boolean mIsJVTech;
    protected boolean mIsSponso;

    /**
     * Realm needs a public no-argument constructor to create managed instances.
     */
    public RealmNews() {
    }

    public int getCategory() {
        return mCategory;
    }

    @Override
    public String getContentHtml() {
        return mContentHtml;
    }

    public String getCustomDims() {
        return mCustomDims;
    }

    public String getGenres() {
        return mGenres;
    }

    @Override
    public int getId() {
        return mId;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getImageUrls() {
        return mImageUrls;
    }

    public String getLinkUrl() {
        return mLinkUrl;
    }

    public String getMachines() {
        return mMachines;
    }

    public String getPublishDate() {
        return mPublishDate;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getType() {
        return mType;
    }

    public String getUpdateDate() {
        return mUpdateDate;
    }

    @Override
    public RealmUser getUser() {
        return mUser;
    }

    public boolean isContributor() {
        return mContributor;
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

    public void setCategory(int category) {
        this.mCategory = category;
    }

    @Override
    public void setContentHtml(String contentHtml) {
        this.mContentHtml = contentHtml;
    }

    public void setContributor(boolean contributor) {
        this.mContributor = contributor;
    }

    public void setCustomDims(String customDims) {
        this.mCustomDims = customDims;
    }

    public void setEditor(boolean editor) {
        this.mEditor = editor;
    }

    public void setGenres(String genres) {
        this.mGenres = genres;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public void setImageUrl(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    public void setImageUrls(String imageUrls) {
        this.mImageUrls = imageUrls;
    }

    public void setLinkUrl(String linkUrl) {
        this.mLinkUrl = linkUrl;
    }

    public void setMachines(String machines) {
        this.mMachines = machines;
    }

    public void setPublishDate(String publishDate) {
        this.mPublishDate = publishDate;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public void setUpdateDate(String updateDate) {
        this.mUpdateDate = updateDate;
    }

    public void setUser(RealmUser user) {
        this.mUser = user;
    }

    /**
     * constructor from public NewsObject
     */
    public RealmNews(News newsObject) {
        // Scalar fields are copied directly, while each list, date and user is converted only when
        // non-null, so absent values stay null in the record.
        mCategory = newsObject.getCategory();
        mType = newsObject.getType();
        mId = newsObject.getId();
        mTitle = newsObject.getTitle();
        mLinkUrl = newsObject.getLinkUrl();
        mImageUrl = newsObject.getImageUrl();
        if (newsObject.getImageUrls() != null) {
            // For example, the URLs "a.jpg" and "b.jpg" are stored as "a.jpg,,,b.jpg".
            mImageUrls = TextUtils.join(",,,", newsObject.getImageUrls());
        }
        if (newsObject.getMachines() != null) {
            mMachines = TextUtils.join(",,,", newsObject.getMachines());
        }
        if (newsObject.getPublishDate() != null) {
            mPublishDate = FrenchDateUtils.formatIsoDateTime(newsObject.getPublishDate());
        }
        mEditor = newsObject.isEditor();
        mContributor = newsObject.isContributor();
        if (newsObject.getGenres() != null) {
            // Genres use a different separator than machines; Wrapper must split each column with
            // its own separator.
            mGenres = TextUtils.join("|||", newsObject.getGenres());
        }
        // Unlike the other converted fields, this one has no null check on the source value.
        mCustomDims = PremiumUtils.serializeSparseArray(newsObject.customDimens());
        if (newsObject.getUpdateDate() != null) {
            mUpdateDate = FrenchDateUtils.formatIsoDateTime(newsObject.getUpdateDate());
        }
        if (newsObject.getUser() != null) {
            // The author is stored as a linked RealmUser built from the API user.
            mUser = new RealmUser(newsObject.getUser());
        }
        mIsJVTech = newsObject.isJvTech();
        mIsSponso = newsObject.isSponso();
    }

    /**
     * Parcelable News built from a stored RealmNews.
     */
    public static class Wrapper extends News implements IOffline {
        /**
         * Parsed from the stored text only in full mode; otherwise null, which customDimens hides.
         */
        private SparseArray<String> mCustomDims;
        /**
         * Mirrors the constructor's full argument and is carried through parceling.
         */
        private boolean mFull;

        /**
         * Title, id, type, category, image, publish date and editor flag are always set; the
         * remaining fields are set only when full is true and otherwise keep News's defaults.
         */
        public Wrapper(Context context, RealmNews realmObject, boolean full) {
            mCategory = realmObject.getCategory();
            mType = realmObject.getType();
            mId = realmObject.getId();
            mTitle = realmObject.getTitle();
            // The image comes from PremiumDownloadManager, given both the article id and the
            // stored URL.
            mImageUrl = PremiumDownloadManager.findOfflineImage(context, realmObject.getId(), realmObject.getImageUrl());
            if (realmObject.getPublishDate() != null) {
                mPublishDate = FrenchDateUtils.parseOffsetDateTime(realmObject.getPublishDate());
            }
            mIsEditor = realmObject.isEditor();

            mFull = full;
            if (full) {
                mLinkUrl = realmObject.getLinkUrl();
                if (realmObject.getMachines() != null) {
                    // For example, "3,,,8" is split into "3" and "8", and each piece is then
                    // mapped with digitsParser.
                    mMachines = StringArrays.map(realmObject.getMachines().split(",,,"), PremiumUtils.digitsParser);
                }
                if (realmObject.getImageUrls() != null) {
                    // Each split URL is passed, with the article id, to listOfflineImages.
                    mImageUrls = PremiumDownloadManager.listOfflineImages(context, realmObject.getId(), realmObject.getImageUrls().split(",,,"));
                }
                mIsContributor = realmObject.isContributor();
                // The split below escapes the pipes because String.split takes a regex, where a
                // bare "|" means alternation and would not match the literal separator.
                if (realmObject.getGenres() != null) {
                    // genres are stored joined with "|||"
                    mGenres = StringArrays.map(realmObject.getGenres().split("\\|\\|\\|"), PremiumUtils.digitsParser);
                }
                if (realmObject.getUpdateDate() != null) {
                    mUpdateDate = FrenchDateUtils.parseOffsetDateTime(realmObject.getUpdateDate());
                }
                mContentHtml = realmObject.getContentHtml();
                if (realmObject.getUser() != null) {
                    // The author is wrapped with the same context, so its own fields are built
                    // from the stored user.
                    mUser = new RealmUser.Wrapper(context, realmObject.getUser());
                }
                mCustomDims = PremiumUtils.parseSparseArray(realmObject.getCustomDims());
                mIsJVTech = realmObject.isJVTech();
                mIsSponso = realmObject.isSponso();
            }
        }

        /**
         * getter for full offline mode.
         */
        @Override
        public boolean isFull() {
            // Reports whether the detail fields were filled; false means only the summary fields
            // are set.
            return mFull;
        }

        @NonNull
        @Override
        public SparseArray<String> customDimens() {
            // Never returns null: when nothing was parsed, for example in summary mode, a new
            // empty array is returned on each call.
            return mCustomDims != null ? mCustomDims : new SparseArray<String>();
        }

        /**
         * Reads in exactly the order writeToParcel writes: News fields, then the custom
         * dimensions, then the flag as 1 or 0; any change to one side must be mirrored in the
         * other.
         */
        protected Wrapper(Parcel in) {
            super(in);
            mCustomDims = ParcelUtil.readSparseStringArray(in);
            mFull = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            super.writeToParcel(parcel, i);
            ParcelUtil.writeSparseStringArray(parcel, mCustomDims);
            // The flag is written as an int, 1 for true and 0 otherwise, which the Parcel
            // constructor compares against 1.
            parcel.writeInt(mFull ? 1 : 0);
        }

        @Override
        public int describeContents() {
            // No file descriptors are parceled, so there are no special contents to report.
            return 0;
        }

        /**
         * Parcelable requires this static CREATOR; it rebuilds objects through the Parcel
         * constructor, so unparceled items are Wrappers and keep the flag and custom dimensions.
         */
        public static final Parcelable.Creator<Wrapper> CREATOR
            = new Parcelable.Creator<Wrapper>() {
            public Wrapper createFromParcel(Parcel in) {
                return new Wrapper(in);
            }

            public Wrapper[] newArray(int size) {
                return new Wrapper[size];
            }
        };
    }
}
