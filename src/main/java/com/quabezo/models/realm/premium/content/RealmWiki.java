/*
 * Stores a wiki entry as a flat Realm object and turns it back into a displayable Wiki. The
 * constructor taking a Wiki flattens lists into single strings joined with ",,," (image URLs,
 * machines) or "|||" (genres), formats dates as ISO text, serializes the custom dimension map and
 * copies the user into a RealmUser. Children are appended afterwards through acceptChild and
 * addChild. Wrapper reverses the mapping: it splits the joined strings, parses dates and resolves
 * offline image paths. Only when full is set does it fill the detail fields and wrap children
 * recursively; it stays Parcelable by extending Wiki and appending its own two fields.
 */
package com.quabezo.models.realm.premium.content;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.quabezo.models.api.wikis.Wiki;
import com.quabezo.models.premium.IOffline;
import com.quabezo.models.realm.premium.HasChildren;
import com.quabezo.models.realm.premium.HasId;
import com.quabezo.models.realm.premium.HasUser;
import com.quabezo.models.realm.premium.RealmUser;
import com.quabezo.util.premium.PremiumDownloadManager;
import com.quabezo.util.premium.PremiumUtils;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import app.support.FrenchDateUtils;
import app.support.ParcelUtil;

import arrays.StringArrays;

public class RealmWiki extends RealmObject implements HasUser, HasHtml, HasChildren, HasId {
    protected int mCategory;
    protected int mType;
    /**
     * Realm primary key, so ids must be unique among stored RealmWiki rows.
     */
    @PrimaryKey protected int mId;
    protected String mTitle;
    protected String mLinkUrl;
    private String mImageUrl;
    /**
     * All image URLs are held in one string joined with ",,,", and Wrapper splits on the same
     * token, so no URL may contain that sequence.
     */
    private String mImageUrls;
    protected String mMachines;
    protected String mPublishDate;
    protected boolean mEditor;
    protected boolean mContributor;
    /**
     * Genres are joined with "|||", so a single genre value must not contain it.
     */
    protected String mGenres;
    private String mUpdateDate;
    private String mContentHtml;
    private RealmUser mUser;
    /**
     * Text form written by PremiumUtils.serializeSparseArray and read back by
     * PremiumUtils.parseSparseArray in Wrapper, so the two must stay in step.
     */
    protected String mCustomDims;
    protected boolean mIsJVTech;
    protected boolean mIsSponso;
    /**
     * Stays null until the first addChild call creates the list.
     */
    private RealmList<RealmWiki> mChildren;

    public RealmWiki() {
    }

    /**
     * Each nullable source list or date leaves its field null rather than empty. mContentHtml and
     * mChildren are not set here; they stay null until setContentHtml or addChild is called. For
     * example, machines ["a", "b"] become "a,,,b".
     */
    public RealmWiki(Wiki wiki) {
        mCategory = wiki.getCategory();
        mType = wiki.getType();
        mId = wiki.getId();
        mTitle = wiki.getTitle();
        mLinkUrl = wiki.getLinkUrl();
        mImageUrl = wiki.getImageUrl();
        if (wiki.getImageUrls() != null) {
            mImageUrls = TextUtils.join(",,,", wiki.getImageUrls());
        }
        if (wiki.getMachines() != null) {
            mMachines = TextUtils.join(",,,", wiki.getMachines());
        }
        if (wiki.getPublishDate() != null) {
            // Dates are stored as ISO text, and Wrapper turns them back with
            // FrenchDateUtils.parseOffsetDateTime.
            mPublishDate = FrenchDateUtils.formatIsoDateTime(wiki.getPublishDate());
        }
        mEditor = wiki.isEditor();
        mContributor = wiki.isContributor();
        if (wiki.getGenres() != null) {
            mGenres = TextUtils.join("|||", wiki.getGenres());
        }
        mCustomDims = PremiumUtils.serializeSparseArray(wiki.customDimens());
        if (wiki.getUpdateDate() != null) {
            mUpdateDate = FrenchDateUtils.formatIsoDateTime(wiki.getUpdateDate());
        }
        if (wiki.getUser() != null) {
            mUser = new RealmUser(wiki.getUser());
        }
        mIsJVTech = wiki.isJvTech();
        mIsSponso = wiki.isSponso();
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

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getImageUrls() {
        return mImageUrls;
    }

    public void setImageUrls(String imageUrls) {
        mImageUrls = imageUrls;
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

    public String getGenres() {
        return mGenres;
    }

    public void setGenres(String genres) {
        mGenres = genres;
    }

    public String getCustomDims() {
        return mCustomDims;
    }

    public void setCustomDims(String customDims) {
        mCustomDims = customDims;
    }

    public String getUpdateDate() {
        return mUpdateDate;
    }

    public void setUpdateDate(String updateDate) {
        mUpdateDate = updateDate;
    }

    @Override
    public String getContentHtml() {
        return mContentHtml;
    }

    @Override
    public void setContentHtml(String contentHtml) {
        mContentHtml = contentHtml;
    }

    @Override
    public RealmUser getUser() {
        return mUser;
    }

    public void setUser(RealmUser user) {
        mUser = user;
    }

    public boolean isJVTech() {
        return mIsJVTech;
    }

    public boolean isSponso() {
        return mIsSponso;
    }

    @Override
    public RealmList<RealmWiki> getChildren() {
        return mChildren;
    }

    public void setChildren(RealmList<RealmWiki> children) {
        mChildren = children;
    }

    @Override
    public boolean acceptChild(int postType, int mediaType) {
        // postType is ignored; a child is accepted only when its media type is 74.
        return mediaType == 74;
    }

    @Override
    public void addChild(RealmObject child) {
        // Null children and objects that are not RealmWiki are dropped without error. The same
        // child added twice is appended twice.
        if (child != null && child instanceof RealmWiki) {
            if (mChildren == null) {
                mChildren = new RealmList<>();
            }
            mChildren.add((RealmWiki) child);
        }
    }

    public static class Wrapper extends Wiki implements IOffline {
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
        private boolean mFull;
        private SparseArray<String> mCustomDims;

        /**
         * Converts a stored RealmWiki into a Wiki for display; context is needed to locate
         * downloaded image files.
         */
        public Wrapper(final Context context, RealmWiki realm, boolean full) {
            mCategory = realm.getCategory();
            mType = realm.getType();
            mId = realm.getId();
            mTitle = realm.getTitle();
            if (realm.getMachines() != null) {
                // Splits the stored machines back on ",,," and rejoins the pieces through
                // StringArrays.join with PremiumUtils.digitsParser.
                mMachines = StringArrays.join(realm.getMachines().split(",,,"), PremiumUtils.digitsParser);
            }
            // The image URL is always replaced by whatever findOfflineImage returns for this id
            // and stored URL, whether or not full is set.
            mImageUrl = PremiumDownloadManager.findOfflineImage(context, realm.getId(), realm.getImageUrl());
            if (realm.getPublishDate() != null) {
                mPublishDate = FrenchDateUtils.parseOffsetDateTime(realm.getPublishDate());
            }
            mIsEditor = realm.isEditor();
            mFull = full;
            // A wrapper built with full false leaves the link, image list, genres, update date,
            // HTML, user, children, custom dimensions and the two flags at Wiki's defaults; isFull
            // lets callers tell the two cases apart.
            if (full) {
                mLinkUrl = realm.getLinkUrl();
                if (realm.getImageUrls() != null) {
                    mImageUrls = PremiumDownloadManager.listOfflineImages(context, realm.getId(), realm.getImageUrls().split(",,,"));
                }
                mIsContributor = realm.isContributor();
                if (realm.getGenres() != null) {
                    // Genres are stored joined with "|||" (regex-escaped here)
                    mGenres = StringArrays.join(realm.getGenres().split("\\|\\|\\|"), PremiumUtils.digitsParser);
                }
                if (realm.getUpdateDate() != null) {
                    mUpdateDate = FrenchDateUtils.parseOffsetDateTime(realm.getUpdateDate());
                }
                mContentHtml = realm.getContentHtml();
                if (realm.getUser() != null) {
                    mUser = new RealmUser.Wrapper(context, realm.getUser());
                }
                if (realm.getChildren() != null) {
                    // copyOf materializes the lazy Collections2 view here, so each child is
                    // converted once, now. Each child is built as a full Wrapper that builds its
                    // own children, so the whole tree is converted depth first.
                    mChildren = ImmutableList.copyOf(Collections2.transform(realm.getChildren(), new Function<RealmWiki, Wiki>() {
                        @Nullable
                        @Override
                        public Wiki apply(@Nullable RealmWiki value) {
                            if (value == null) return null;
                            Wrapper wrapper = new Wrapper(context, value, true);
                            // Marks the wrapper as nested under a parent wiki.
                            wrapper.setChild(true);
                            return wrapper;
                        }
                    }));
                }
                mCustomDims = PremiumUtils.parseSparseArray(realm.getCustomDims());
                mIsJVTech = realm.isJVTech();
                mIsSponso = realm.isSponso();
            }
        }

        /**
         * Reads must follow the order used in writeToParcel: Wiki's fields first, then the custom
         * dimensions, then the full flag.
         */
        protected Wrapper(Parcel in) {
            super(in);
            mCustomDims = ParcelUtil.readSparseStringArray(in);
            mFull = in.readInt() == 1;
        }

        @NonNull
        @Override
        public SparseArray<String> customDimens() {
            // Falls back to a fresh empty array when no dimensions were set, for example on a
            // non-full wrapper, so callers never receive null. Changes made to that fallback array
            // are not kept.
            return mCustomDims != null ? mCustomDims : new SparseArray<String>();
        }

        @Override
        public boolean isFull() {
            return mFull;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            ParcelUtil.writeSparseStringArray(dest, mCustomDims);
            // The boolean is written as an int, and the reader treats only 1 as true.
            dest.writeInt(mFull ? 1 : 0);
        }

        @Override
        public int describeContents() {
            // 0 because the parcel carries no file descriptors.
            return 0;
        }
    }
}
