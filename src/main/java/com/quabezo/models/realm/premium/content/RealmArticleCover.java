/*
 * Stores an article cover in Realm for offline reading and rebuilds API article objects from it.
 * The constructor that takes an ArticleCover flattens lists into delimited strings, dates into
 * formatted text and the custom dimensions into a serialized string, because each stored column
 * holds one scalar value. Four nested wrappers, for guides, logbooks, tests and high-tech tests,
 * reverse that flattening. They split the strings, parse the dates and resolve image URLs through
 * PremiumDownloadManager, and they copy the detail fields only when built with full set to true.
 * Each wrapper is Parcelable and writes its custom dimensions and the full flag after the
 * superclass data.
 */
package com.quabezo.models.realm.premium.content;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.quabezo.models.api.articles.ArticleCover;
import com.quabezo.models.api.articles.GuideHighTech;
import com.quabezo.models.api.articles.LogBook;
import com.quabezo.models.api.articles.Test;
import com.quabezo.models.api.articles.TestHighTech;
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

/**
 * As a RealmObject, its fields are the persisted columns. HasUser, HasHtml and HasId expose the
 * author, the HTML body and the id to code typed against those interfaces.
 */
public class RealmArticleCover
        extends RealmObject
        implements HasUser, HasHtml, HasId {

    protected int     mCategory;
    protected int     mType;
    /**
     * Realm keeps this value unique across stored covers. The wrappers also pass it to
     * PremiumDownloadManager to find this article's local images.
     */
    @PrimaryKey protected int     mId;
    private   String  mImageUrl;
    /**
     * Gallery URLs joined with the separator ",,,". For example, ["a.jpg", "b.jpg"] is stored as
     * "a.jpg,,,b.jpg" and split back in the wrappers, so an entry must not itself contain ",,,".
     */
    private   String  mImageUrls;
    protected String mTitle;
    protected String  mLinkUrl;
    /**
     * Machines use the same ",,," separator as the image URLs.
     */
    protected String  mMachines;
    /**
     * Text from FrenchDateUtils.formatIsoDateTime. The wrappers read it back with
     * FrenchDateUtils.parseOffsetDateTime, so the two formats must stay compatible.
     */
    protected String  mPublishDate;
    protected boolean mEditor;
    protected boolean mContributor;
    /**
     * Genres use "|||" as the separator, unlike the ",,," used for machines and images.
     */
    protected String  mGenres;
    /**
     * Serialized by PremiumUtils.serializeSparseArray and read back by
     * PremiumUtils.parseSparseArray.
     */
    protected String  mCustomDims;
    /**
     * The API constructor does not fill this field. It is set only through setContentHtml.
     */
    private   String  mContentHtml;
    private   String  mUpdateDate;
    /**
     * Stored as a linked Realm object, and null when the API cover had no user.
     */
    private   RealmUser mUser;
    private   String  mConclusion;
    /**
     * Boxed so that a missing mark is stored as null rather than as zero.
     */
    private   Float   mMark;
    private   Integer mUsersMark;
    protected boolean mIsJVTech;
    protected boolean mIsSponso;

    /**
     * Realm uses this no-argument constructor when it creates stored objects. Fields keep their
     * Java defaults until Realm fills them.
     */
    public RealmArticleCover() {

    }

    /**
     * Copies an API cover into storable form. Each nullable list or date is checked before the
     * join or format call so that neither call receives null, and the matching field then stays
     * null.
     */
    public RealmArticleCover(ArticleCover cover) {
        this.mCategory = cover.getCategory();
        this.mType = cover.getType();
        this.mId = cover.getId();
        this.mImageUrl = cover.getImageUrl();
        if (cover.getImageUrls() != null) {
            // TextUtils.join turns a list such as ["x", "y"] into "x,,,y".
            this.mImageUrls = TextUtils.join(",,,", cover.getImageUrls());
        }
        this.mTitle = cover.getTitle();
        this.mLinkUrl = cover.getLinkUrl();
        if (cover.getMachines() != null)
            this.mMachines = TextUtils.join(",,,", cover.getMachines());
        if (cover.getPublishDate() != null)
            this.mPublishDate = FrenchDateUtils.formatIsoDateTime(cover.getPublishDate());
        this.mEditor = cover.isEditor();
        this.mContributor = cover.isContributor();
        if (cover.getGenres() != null) {
            // A genres list such as ["1", "4"] becomes "1|||4".
            this.mGenres = TextUtils.join("|||", cover.getGenres());
        }
        // The sparse array is turned into one string so it fits a single column.
        this.mCustomDims = PremiumUtils.serializeSparseArray(cover.customDimens());
        if (cover.getUpdateDate() != null) {
            this.mUpdateDate = FrenchDateUtils.formatIsoDateTime(cover.getUpdateDate());
        }
        if (cover.getUser() != null) {
            // Builds a separate RealmUser so the author is stored as its own Realm object.
            this.mUser = new RealmUser(cover.getUser());
        }
        this.mConclusion = cover.getConclusion();
        this.mMark = cover.getMark();
        this.mUsersMark = cover.getUsersMark();
        this.mIsJVTech = cover.isJvTech();
        this.mIsSponso = cover.isSponso();
    }

    public int getCategory() {
        return mCategory;
    }

    public void setCategory(int category) {
        mCategory = category;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    @Override
    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    /**
     * Returns the joined string, not a list. Callers split it on ",,," as the wrappers do.
     */
    public String getImageUrls() {
        return mImageUrls;
    }

    public void setImageUrls(String imageUrls) {
        mImageUrls = imageUrls;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getLinkUrl() {
        return mLinkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        mLinkUrl = linkUrl;
    }

    public String getMachines() {
        return mMachines;
    }

    public void setMachines(String machines) {
        mMachines = machines;
    }

    public String getPublishDate() {
        return mPublishDate;
    }

    public void setPublishDate(String publishDate) {
        mPublishDate = publishDate;
    }

    public boolean isEditor() {
        return mEditor;
    }

    public void setEditor(boolean editor) {
        mEditor = editor;
    }

    public boolean isContributor() {
        return mContributor;
    }

    public void setContributor(boolean contributor) {
        mContributor = contributor;
    }

    /**
     * Returns the raw "|||"-joined string.
     */
    public String getGenres() {
        return mGenres;
    }

    public void setGenres(String genres) {
        mGenres = genres;
    }

    /**
     * Returns the serialized form. PremiumUtils.parseSparseArray turns it back into a SparseArray.
     */
    public String getCustomDims() {
        return mCustomDims;
    }

    public void setCustomDims(String customDims) {
        mCustomDims = customDims;
    }

    @Override
    public String getContentHtml() {
        return mContentHtml;
    }

    @Override
    public void setContentHtml(String contentHtml) {
        mContentHtml = contentHtml;
    }

    public String getUpdateDate() {
        return mUpdateDate;
    }

    public void setUpdateDate(String updateDate) {
        mUpdateDate = updateDate;
    }

    @Override
    public RealmUser getUser() {
        return mUser;
    }

    public void setUser(RealmUser user) {
        mUser = user;
    }

    public String getConclusion() {
        return mConclusion;
    }

    public void setConclusion(String conclusion) {
        mConclusion = conclusion;
    }

    public Float getMark() {
        return mMark;
    }

    public void setMark(Float mark) {
        mMark = mark;
    }

    public Integer getUsersMark() {
        return mUsersMark;
    }

    public void setUsersMark(Integer usersMark) {
        mUsersMark = usersMark;
    }

    /**
     * Set only by the API constructor, since there is no setter.
     */
    public boolean isJVTech() {
        return mIsJVTech;
    }

    public boolean isSponso() {
        return mIsSponso;
    }

    /**
     * Rebuilds a GuideHighTech from a stored cover. With full set to false, only category, type,
     * id, title, machines, publish date, the editor flag and the main image are filled, and isFull
     * reports false.
     */
    public static class GuideWrapper
            extends GuideHighTech
            implements IOffline {
        /**
         * Records whether the detail fields were copied. The flag also travels through the parcel.
         */
        private boolean                       mFull;
        /**
         * Stays null unless the wrapper was built with full set to true.
         */
        private SparseArray<String>  mCustomDims;


        public GuideWrapper(
                Context context,
                RealmArticleCover cover,
                boolean full) {

            this.mCategory = cover.getCategory();
            this.mType = cover.getType();
            this.mId = cover.getId();
            this.mTitle = cover.getTitle();
            if (cover.getMachines() != null) {
                // Reverses the ",,," join. For example, "3,,,10" splits into ["3", "10"], and each
                // part is then mapped through PremiumUtils.digitsParser.
                this.mMachines = StringArrays.map(cover.getMachines().split(",,,"),
                        PremiumUtils.digitsParser);
            }
            if (cover.getPublishDate() != null) {
                // Turns the stored text back into a date object using the parser that matches the
                // format used when storing.
                this.mPublishDate = FrenchDateUtils.parseOffsetDateTime(cover.getPublishDate());
            }
            this.mIsEditor = cover.isEditor();
            // The main image is resolved in both modes, using the cover id and the stored URL.
            this.mImageUrl = PremiumDownloadManager.findOfflineImage(
                    context,
                    cover.getId(),
                    cover.getImageUrl());

            this.mFull = full;
            // Everything below is skipped in summary mode, so those superclass fields keep their
            // defaults.
            if (mFull) {
                this.mLinkUrl = cover.getLinkUrl();
                if (cover.getImageUrls() != null) {
                    // Each split gallery URL is looked up by article id in local storage.
                    this.mImageUrls = PremiumDownloadManager.listOfflineImages(
                            context,
                            cover.getId(),
                            cover.getImageUrls().split(",,,"));
                }
                this.mIsContributor = cover.isContributor();
                if (cover.getGenres() != null) {
                    // The pipes are escaped because String.split takes a regular expression. An
                    // unescaped "|" is an alternation of empty patterns and would split between
                    // every character.
                    this.mGenres = StringArrays.map(cover.getGenres().split("\\|\\|\\|"),
                            PremiumUtils.digitsParser);
                }
                if (cover.getUpdateDate() != null) {
                    this.mUpdateDate = FrenchDateUtils.parseOffsetDateTime(cover.getUpdateDate());
                }
                // Null if setContentHtml was never called on the stored cover.
                this.mContentHtml = cover.getContentHtml();
                if (cover.getUser() != null) {
                    // The context is passed so the author wrapper can resolve its own local data.
                    this.mUser = new RealmUser.Wrapper(context, cover.getUser());
                }
                this.mConclusion = cover.getConclusion();
                this.mMark = cover.getMark();
                this.mUsersMark = cover.getUsersMark();
                // Parses the string written by serializeSparseArray back into a SparseArray.
                this.mCustomDims = PremiumUtils.parseSparseArray(cover.getCustomDims());
                this.mIsJVTech = cover.isJVTech();
                this.mIsSponso = cover.isSponso();
            }
        }


        @Override
        @NonNull
        public SparseArray<String>  customDimens() {
            // Creates a new empty array when none was parsed, which meets the @NonNull contract. A
            // fresh array is made on each call, so changes to it are not kept.
            return mCustomDims != null ? mCustomDims : new SparseArray<String>();
        }

        @Override
        public boolean isFull() {
            return mFull;
        }

        /* Parcelable */

        @Override
        public int describeContents() {
            // Zero, because no file descriptors are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The superclass data goes first, then the dimensions, then the flag. The Parcel
            // constructor reads them in this same order, so any change here must be mirrored
            // there.
            super.writeToParcel(dest, flags);
            ParcelUtil.writeSparseStringArray(dest, mCustomDims);
            dest.writeInt(mFull ? 1 : 0);
        }

        /**
         * Reads the superclass data, then the custom dimensions, then the full flag, matching the
         * order used by writeToParcel.
         */
        protected GuideWrapper(Parcel in) {
            super(in);
            mCustomDims = ParcelUtil.readSparseStringArray(in);
            // True was written as 1, so any other value reads as false.
            mFull = in.readInt() == 1;
        }

        /**
         * Android looks up this static field by name when unparcelling, so it must stay public,
         * static, final and named CREATOR.
         */
        public static final Parcelable.Creator<GuideWrapper> CREATOR
                = new Parcelable.Creator<GuideWrapper>() {
            @Override
            public GuideWrapper createFromParcel(Parcel source) {
                return new GuideWrapper(source);
            }

            @Override
            public GuideWrapper[] newArray(int size) {
                return new GuideWrapper[size];
            }
        };
    }
    /**
     * Uses the same mapping and separators as GuideWrapper but produces a LogBook.
     */
    public static class LogbookWrapper
            extends LogBook
            implements IOffline {
        private boolean                       mFull;
        private SparseArray<String>  mCustomDims;


        /**
         * The context is used only to resolve local images and to build the author wrapper.
         */
        public LogbookWrapper(
                Context context,
                RealmArticleCover cover,
                boolean full) {

            this.mCategory = cover.getCategory();
            this.mType = cover.getType();
            this.mId = cover.getId();
            this.mTitle = cover.getTitle();
            // Null machines are skipped, which avoids calling split on null.
            if (cover.getMachines() != null) {
                this.mMachines = StringArrays.map(cover.getMachines().split(",,,"),
                        PremiumUtils.digitsParser);
            }
            if (cover.getPublishDate() != null) {
                this.mPublishDate = FrenchDateUtils.parseOffsetDateTime(cover.getPublishDate());
            }
            this.mIsEditor = cover.isEditor();
            // Resolved even for summaries, so list rows can show the cover image.
            this.mImageUrl = PremiumDownloadManager.findOfflineImage(
                    context,
                    cover.getId(),
                    cover.getImageUrl());

            this.mFull = full;
            // Summary wrappers stop here, and isFull lets readers check for that.
            if (mFull) {
                this.mLinkUrl = cover.getLinkUrl();
                if (cover.getImageUrls() != null) {
                    // If the stored string is null, the superclass gallery keeps its default.
                    this.mImageUrls = PremiumDownloadManager.listOfflineImages(
                            context,
                            cover.getId(),
                            cover.getImageUrls().split(",,,"));
                }
                this.mIsContributor = cover.isContributor();
                if (cover.getGenres() != null) {
                    // Uses the escaped "|||" separator, matching the join in the API constructor.
                    this.mGenres = StringArrays.map(cover.getGenres().split("\\|\\|\\|"),
                            PremiumUtils.digitsParser);
                }
                if (cover.getUpdateDate() != null) {
                    this.mUpdateDate = FrenchDateUtils.parseOffsetDateTime(cover.getUpdateDate());
                }
                // Only the stored field supplies the body, since the API constructor never copies
                // it.
                this.mContentHtml = cover.getContentHtml();
                if (cover.getUser() != null) {
                    this.mUser = new RealmUser.Wrapper(context, cover.getUser());
                }
                this.mConclusion = cover.getConclusion();
                this.mMark = cover.getMark();
                this.mUsersMark = cover.getUsersMark();
                // customDimens still returns an empty array if this leaves the field null.
                this.mCustomDims = PremiumUtils.parseSparseArray(cover.getCustomDims());
                this.mIsJVTech = cover.isJVTech();
                this.mIsSponso = cover.isSponso();
            }
        }


        @Override
        @NonNull
        public SparseArray<String>  customDimens() {
            // A fresh empty array is returned in summary mode, where this field was never filled.
            return mCustomDims != null ? mCustomDims : new SparseArray<String>();
        }

        @Override
        public boolean isFull() {
            return mFull;
        }

        /* Parcelable */

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Must write in the same order that the LogbookWrapper(Parcel) constructor reads.
            super.writeToParcel(dest, flags);
            ParcelUtil.writeSparseStringArray(dest, mCustomDims);
            dest.writeInt(mFull ? 1 : 0);
        }

        /**
         * Restores the dimensions and the full flag after the superclass has read its part.
         */
        protected LogbookWrapper(Parcel in) {
            super(in);
            mCustomDims = ParcelUtil.readSparseStringArray(in);
            mFull = in.readInt() == 1;
        }

        /**
         * Android rebuilds LogbookWrapper instances through this field.
         */
        public static final Parcelable.Creator<LogbookWrapper> CREATOR
                = new Parcelable.Creator<LogbookWrapper>() {
            @Override
            public LogbookWrapper createFromParcel(Parcel source) {
                return new LogbookWrapper(source);
            }

            @Override
            public LogbookWrapper[] newArray(int size) {
                return new LogbookWrapper[size];
            }
        };
    }
    /**
     * Uses the same conversion as the other wrappers but produces a Test.
     */
    public static class TestWrapper
            extends Test
            implements IOffline {

        private boolean                       mFull;
        private SparseArray<String>  mCustomDims;

        public TestWrapper(
                Context context,
                RealmArticleCover cover,
                boolean full) {
            // The summary fields below are filled in both modes.
            this.mCategory = cover.getCategory();
            this.mType = cover.getType();
            this.mId = cover.getId();
            this.mTitle = cover.getTitle();
            if (cover.getMachines() != null) {
                this.mMachines = StringArrays.map(cover.getMachines().split(",,,"),
                        PremiumUtils.digitsParser);
            }
            // A null stored date leaves the Test publish date at its default.
            if (cover.getPublishDate() != null) {
                this.mPublishDate = FrenchDateUtils.parseOffsetDateTime(cover.getPublishDate());
            }
            this.mIsEditor = cover.isEditor();
            this.mImageUrl = PremiumDownloadManager.findOfflineImage(
                    context,
                    cover.getId(),
                    cover.getImageUrl());

            this.mFull = full;
            // Only in full mode are the link, gallery, genres, update date, body, author,
            // conclusion and marks copied.
            if (mFull) {
                this.mLinkUrl = cover.getLinkUrl();
                if (cover.getImageUrls() != null) {
                    this.mImageUrls = PremiumDownloadManager.listOfflineImages(
                            context,
                            cover.getId(),
                            cover.getImageUrls().split(",,,"));
                }
                this.mIsContributor = cover.isContributor();
                if (cover.getGenres() != null) {
                    this.mGenres = StringArrays.map(cover.getGenres().split("\\|\\|\\|"),
                            PremiumUtils.digitsParser);
                }
                if (cover.getUpdateDate() != null) {
                    this.mUpdateDate = FrenchDateUtils.parseOffsetDateTime(cover.getUpdateDate());
                }
                this.mContentHtml = cover.getContentHtml();
                if (cover.getUser() != null) {
                    this.mUser = new RealmUser.Wrapper(context, cover.getUser());
                }
                this.mConclusion = cover.getConclusion();
                // The boxed values are copied as they are, so a null mark stays null in the Test.
                this.mMark = cover.getMark();
                this.mUsersMark = cover.getUsersMark();
                // Left null in summary mode, and customDimens substitutes an empty array.
                this.mCustomDims = PremiumUtils.parseSparseArray(cover.getCustomDims());
                this.mIsJVTech = cover.isJVTech();
                this.mIsSponso = cover.isSponso();
            }
        }

        @Override
        @NonNull
        public SparseArray<String>  customDimens() {
            // Keeps customDimens non-null whichever mode built the wrapper.
            return mCustomDims != null ? mCustomDims : new SparseArray<String>();
        }

        @Override
        public boolean isFull() {
            return mFull;
        }

        /* Parcelable */

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The field order here is fixed by the TestWrapper(Parcel) constructor.
            super.writeToParcel(dest, flags);
            ParcelUtil.writeSparseStringArray(dest, mCustomDims);
            dest.writeInt(mFull ? 1 : 0);
        }

        /**
         * Reads back in write order: superclass data, then dimensions, then the flag.
         */
        protected TestWrapper(Parcel in) {
            super(in);
            mCustomDims = ParcelUtil.readSparseStringArray(in);
            mFull = in.readInt() == 1;
        }

        /**
         * Used by Android to recreate TestWrapper objects from a parcel.
         */
        public static final Parcelable.Creator<TestWrapper> CREATOR
                = new Parcelable.Creator<TestWrapper>() {
            @Override
            public TestWrapper createFromParcel(Parcel source) {
                return new TestWrapper(source);
            }

            @Override
            public TestWrapper[] newArray(int size) {
                return new TestWrapper[size];
            }
        };

    }

    /**
     * Uses the same conversion as the other wrappers but produces a TestHighTech.
     */
    public static class TestHightechWrapper
            extends TestHighTech
            implements IOffline {

        private boolean                       mFull;
        private SparseArray<String>  mCustomDims;

        /**
         * The context serves only the local-image lookups and the author wrapper.
         */
        public TestHightechWrapper(
                Context context,
                RealmArticleCover cover,
                boolean full) {
            this.mCategory = cover.getCategory();
            this.mType = cover.getType();
            this.mId = cover.getId();
            this.mTitle = cover.getTitle();
            // "3,,,10" becomes ["3", "10"] before each part is mapped through
            // PremiumUtils.digitsParser.
            if (cover.getMachines() != null) {
                this.mMachines = StringArrays.map(cover.getMachines().split(",,,"),
                        PremiumUtils.digitsParser);
            }
            if (cover.getPublishDate() != null) {
                this.mPublishDate = FrenchDateUtils.parseOffsetDateTime(cover.getPublishDate());
            }
            this.mIsEditor = cover.isEditor();
            // The cover id ties the image lookup to this article's downloads.
            this.mImageUrl = PremiumDownloadManager.findOfflineImage(
                    context,
                    cover.getId(),
                    cover.getImageUrl());

            this.mFull = full;
            // With full set to false, none of the assignments in this block run.
            if (mFull) {
                this.mLinkUrl = cover.getLinkUrl();
                if (cover.getImageUrls() != null) {
                    this.mImageUrls = PremiumDownloadManager.listOfflineImages(
                            context,
                            cover.getId(),
                            cover.getImageUrls().split(",,,"));
                }
                this.mIsContributor = cover.isContributor();
                if (cover.getGenres() != null) {
                    // The regex "\\|\\|\\|" matches the literal "|||" used when storing.
                    this.mGenres = StringArrays.map(cover.getGenres().split("\\|\\|\\|"),
                            PremiumUtils.digitsParser);
                }
                if (cover.getUpdateDate() != null) {
                    this.mUpdateDate = FrenchDateUtils.parseOffsetDateTime(cover.getUpdateDate());
                }
                // May be null if the stored cover never received HTML.
                this.mContentHtml = cover.getContentHtml();
                if (cover.getUser() != null) {
                    this.mUser = new RealmUser.Wrapper(context, cover.getUser());
                }
                this.mConclusion = cover.getConclusion();
                this.mMark = cover.getMark();
                this.mUsersMark = cover.getUsersMark();
                // customDimens still returns an empty array if this leaves the field null.
                this.mCustomDims = PremiumUtils.parseSparseArray(cover.getCustomDims());
                this.mIsJVTech = cover.isJVTech();
                this.mIsSponso = cover.isSponso();
            }
        }

        @Override
        @NonNull
        public SparseArray<String>  customDimens() {
            // Returns the parsed dimensions, or a new empty array when there are none.
            return mCustomDims != null ? mCustomDims : new SparseArray<String>();
        }

        @Override
        public boolean isFull() {
            return mFull;
        }

        /* Parcelable */

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The superclass writes first, then this class appends its dimensions and the flag.
            super.writeToParcel(dest, flags);
            ParcelUtil.writeSparseStringArray(dest, mCustomDims);
            dest.writeInt(mFull ? 1 : 0);
        }

        /**
         * Must read fields in the order writeToParcel wrote them, or later values would be
         * misread.
         */
        protected TestHightechWrapper(Parcel in) {
            super(in);
            mCustomDims = ParcelUtil.readSparseStringArray(in);
            mFull = in.readInt() == 1;
        }

        /**
         * Android finds this field by name to recreate TestHightechWrapper instances.
         */
        public static final Parcelable.Creator<TestHightechWrapper> CREATOR
                = new Parcelable.Creator<TestHightechWrapper>() {
            @Override
            public TestHightechWrapper createFromParcel(Parcel source) {
                return new TestHightechWrapper(source);
            }

            @Override
            public TestHightechWrapper[] newArray(int size) {
                return new TestHightechWrapper[size];
            }
        };

    }
}
