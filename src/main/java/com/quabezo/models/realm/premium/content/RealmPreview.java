/*
 * Stores an article preview as a Realm row and rebuilds a Preview from that row for offline
 * reading. The constructor that takes a Preview flattens list fields into delimited strings, turns
 * dates into ISO text and copies the user into a RealmUser, while the getters, setters and no-arg
 * constructor serve Realm. The nested Wrapper reverses this: it splits the strings, parses the
 * dates, resolves image URLs through PremiumDownloadManager and, only when built with full set,
 * fills the detail fields. The delimiters used to join must match those used to split, and
 * Wrapper's parcel write and read must keep the same field order.
 */
package com.quabezo.models.realm.premium.content;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.quabezo.models.api.articles.Preview;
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
 * getUser, getContentHtml/setContentHtml and getId are the members that carry the HasUser, HasHtml
 * and HasId contracts; Realm persists the fields below.
 */
public class RealmPreview extends RealmObject implements HasUser, HasHtml, HasId {

    /**
     * Besides keying the row, this id is what Wrapper hands to PremiumDownloadManager to find the
     * stored images of this preview.
     */
    @PrimaryKey protected int mId;

    protected int mCategory;
    protected int mType;

    protected String mTitle;
    protected String mLinkUrl;
    private String mImageUrl;
    /**
     * Image URL list joined with ",,," into one string; stays null when the source list was null.
     */
    private String mImageUrls;
    protected String mPublishDate;

    /**
     * Machines list joined with ",,," the same way, so ["3","12"] is stored as "3,,,12".
     */
    protected String mMachines;
    protected boolean mEditor;
    /**
     * Genres are joined with "|||" rather than ",,,", so Wrapper must split them with a different
     * pattern.
     */
    protected String mGenres;
    protected boolean mContributor;
    /**
     * Text produced by PremiumUtils.serializeSparseArray and read back by
     * PremiumUtils.parseSparseArray in Wrapper.
     */
    protected String mCustomDims;

    private String mUpdateDate;
    /**
     * The Preview constructor never fills this; only setContentHtml does, so a row built from a
     * Preview alone has null HTML until it is set.
     */
    private String mContentHtml;
    private RealmUser mUser;
    private String mConclusion;
    /**
     * Boxed so that a missing mark can be stored as null instead of 0.
     */
    private Integer mMark;
    private String mReleaseDate;
    protected boolean mIsJVTech;
    protected boolean mIsSponso;

    public int getCategory() {
        return mCategory;
    }

    public String getConclusion() {
        return mConclusion;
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

    public Integer getMark() {
        return mMark;
    }

    public String getPublishDate() {
        return mPublishDate;
    }

    public String getReleaseDate() {
        return mReleaseDate;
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
        mCategory = category;
    }

    public void setConclusion(String conclusion) {
        mConclusion = conclusion;
    }

    @Override
    public void setContentHtml(String contentHtml) {
        mContentHtml = contentHtml;
    }

    public void setContributor(boolean contributor) {
        mContributor = contributor;
    }

    public void setCustomDims(String customDims) {
        mCustomDims = customDims;
    }

    public void setEditor(boolean editor) {
        mEditor = editor;
    }

    public void setGenres(String genres) {
        mGenres = genres;
    }

    public void setId(int id) {
        mId = id;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setImageUrls(String imageUrls) {
        mImageUrls = imageUrls;
    }

    public void setLinkUrl(String linkUrl) {
        mLinkUrl = linkUrl;
    }

    public void setMachines(String machines) {
        mMachines = machines;
    }

    public void setMark(Integer mark) {
        mMark = mark;
    }

    public void setPublishDate(String publishDate) {
        mPublishDate = publishDate;
    }

    public void setReleaseDate(String releaseDate) {
        mReleaseDate = releaseDate;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setUpdateDate(String updateDate) {
        mUpdateDate = updateDate;
    }

    public void setUser(RealmUser user) {
        mUser = user;
    }

    /**
     * Copies scalar fields directly; each list, date and user field is converted only when
     * non-null, so null inputs leave the matching column null.
     */
    public RealmPreview(Preview preview) {
        mCategory = preview.getCategory();
        mType = preview.getType();

        mId = preview.getId();
        mTitle = preview.getTitle();
        mLinkUrl = preview.getLinkUrl();
        mImageUrl = preview.getImageUrl();
        if (preview.getImageUrls() != null) {
            mImageUrls = TextUtils.join(",,,", preview.getImageUrls());
        }
        if (preview.getMachines() != null) {
            mMachines = TextUtils.join(",,,", preview.getMachines());
        }
        // Stored as text from FrenchDateUtils.formatIsoDateTime; Wrapper turns it back with
        // parseOffsetDateTime, so both helpers must agree on the format.
        if (preview.getPublishDate() != null) {
            mPublishDate =
                    FrenchDateUtils.formatIsoDateTime(
                            preview.getPublishDate());
        }

        mEditor = preview.isEditor();
        mContributor = preview.isContributor();

        if (preview.getGenres() != null) {
            mGenres = TextUtils.join("|||", preview.getGenres());
        }
        // Unlike the other converted fields this runs without a null check, so whatever
        // serializeSparseArray returns is stored.
        mCustomDims = PremiumUtils.serializeSparseArray(preview.customDimens());
        if (preview.getUpdateDate() != null) {
            mUpdateDate = FrenchDateUtils.formatIsoDateTime(preview.getUpdateDate());
        }
        if (preview.getUser() != null) {
            // Copies the user into its own RealmUser rather than keeping the API object.
            mUser = new RealmUser(preview.getUser());
        }
        mConclusion = preview.getConclusion();
        mMark = preview.getMark();
        mReleaseDate = preview.getReleaseDate();
        mIsJVTech = preview.isJvTech();
        mIsSponso = preview.isSponso();
    }

    /**
     * Realm needs a public no-arg constructor to create instances when reading rows.
     */
    public RealmPreview() {
    }

    /**
     * Rebuilds a Preview from a stored row; with full false it fills only the list-level fields
     * and leaves the rest at Preview's defaults.
     */
    public static class Wrapper extends Preview implements IOffline {
        private boolean mFull;

        private SparseArray<String> mCustomDims;

        public Wrapper(Context context, RealmPreview realmPreview, boolean full) {
            mCategory = realmPreview.getCategory();
            mType = realmPreview.getType();

            mId = realmPreview.getId();
            mTitle = realmPreview.getTitle();
            if (realmPreview.getMachines() != null) {
                // "3,,,12" splits into ["3","12"], and each piece goes through
                // PremiumUtils.digitsParser before landing in mMachines.
                mMachines = StringArrays.map(
                        realmPreview.getMachines().split(",,,"),
                        PremiumUtils.digitsParser);
            }
            // Resolved on every path, full or not, by looking up this id and URL through
            // findOfflineImage.
            mImageUrl =
                    PremiumDownloadManager.findOfflineImage(context,
                            realmPreview.getId(), realmPreview.getImageUrl());
            if (realmPreview.getPublishDate() != null) {
                mPublishDate =
                        FrenchDateUtils.parseOffsetDateTime(
                                realmPreview.getPublishDate());
            }

            mIsEditor = realmPreview.isEditor();
            mFull = full;
            // Everything inside this block is read only for the full view; with full false,
            // customDimens still returns an empty array.
            if (mFull) {
                mLinkUrl = realmPreview.getLinkUrl();
                if (realmPreview.getImageUrls() != null) {
                    // The stored list is split back into URLs and each is looked up against images
                    // saved under this preview's id.
                    mImageUrls = PremiumDownloadManager.listOfflineImages(context,
                            realmPreview.getId(), realmPreview.getImageUrls().split(",,,"));
                }
                mIsContributor = realmPreview.isContributor();
                // Each pipe is escaped because split takes a regex; a bare "|||" matches the empty
                // string everywhere, so "4|||7" would become ["4","|","|","|","7"] instead of
                // ["4","7"].
                if (realmPreview.getGenres() != null) {
                    // Genres are stored joined with "|||"
                    mGenres =
                            StringArrays.map(
                                    realmPreview.getGenres().split(
                                            "\\|\\|\\|"), PremiumUtils.digitsParser);
                }
                if (realmPreview.getUpdateDate() != null) {
                    mUpdateDate =
                            FrenchDateUtils.parseOffsetDateTime(
                                    realmPreview.getUpdateDate());
                }
                mContentHtml = realmPreview.getContentHtml();

                if (realmPreview.getUser() != null) {
                    // Uses RealmUser.Wrapper so the author goes through the same offline
                    // conversion as the preview.
                    mUser = new RealmUser.Wrapper(context, realmPreview.getUser());
                }
                mConclusion = realmPreview.getConclusion();
                mMark = realmPreview.getMark();
                releaseDate = realmPreview.getReleaseDate();

                // Only set in full mode; otherwise it stays null and customDimens supplies the
                // fallback.
                mCustomDims = PremiumUtils.parseSparseArray(realmPreview.getCustomDims());
                mIsJVTech = realmPreview.isJVTech();
                mIsSponso = realmPreview.isSponso();
            }
        }

        @NonNull
        @Override
        public SparseArray<String> customDimens() {
            // Returns a fresh empty array on each call when nothing was parsed, keeping the
            // @NonNull promise.
            return mCustomDims != null ? mCustomDims : new SparseArray<String>();
        }

        @Override
        public boolean isFull() {
            return mFull;
        }

        /**
         * Parcelable needs this static CREATOR; createFromParcel delegates to the protected
         * constructor below.
         */
        public static final Parcelable.Creator<Wrapper> CREATOR = new Parcelable.Creator<Wrapper>() {
            @Override
            public Wrapper createFromParcel(Parcel source) {
                return new Wrapper(source);
            }

            @Override
            public Wrapper[] newArray(int size) {
                return new Wrapper[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Parent fields go first, then the custom dims, then the flag; the Parcel constructor
            // reads in exactly this order, so the two must change together.
            super.writeToParcel(dest, flags);
            ParcelUtil.writeSparseStringArray(dest, mCustomDims);
            dest.writeInt(mFull ? 1 : 0);
        }

        protected Wrapper(Parcel in) {
            super(in);
            mCustomDims = ParcelUtil.readSparseStringArray(in);
            // Only 1 reads back as true, matching the 1/0 written by writeToParcel.
            mFull = in.readInt() == 1;
        }

        @Override
        public int describeContents() {
            // Returns 0 because the parcel carries no file descriptors.
            return 0;
        }
    }
}
