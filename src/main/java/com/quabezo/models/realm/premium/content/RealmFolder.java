/*
 * Stores an API Folder as a Realm object for offline reading and rebuilds a Folder from it. The
 * constructor flattens list fields into delimited strings (",,," for image URLs and machines,
 * "|||" for genres), dates into ISO text and custom dimensions into one serialized string, while
 * child items sit in five typed RealmLists. Wrapper reverses this: it splits those strings again
 * and routes image URLs through PremiumDownloadManager. When full is set, it also converts every
 * child with PremiumUtils.createBean. getChildren merges the five lists in a fixed order, and
 * addChild sends a new child to the list whose element class it matches.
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
import com.quabezo.models.api.articles.Folder;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.premium.IOffline;
import com.quabezo.models.realm.premium.HasChildren;
import com.quabezo.models.realm.premium.HasId;
import com.quabezo.models.realm.premium.HasUser;
import com.quabezo.models.realm.premium.RealmUser;
import com.quabezo.util.premium.PremiumDownloadManager;
import com.quabezo.util.premium.PremiumUtils;

import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import app.support.FrenchDateUtils;
import app.support.ParcelUtil;

import java.util.ArrayList;
import java.util.List;

import arrays.StringArrays;

public class RealmFolder extends RealmObject implements HasUser, HasHtml, HasChildren,
        HasId {

    /**
     * Realm primary key, so it identifies the stored row; the API constructor takes it from the
     * folder's id.
     */
    @PrimaryKey protected int mId;
    protected int mCategory, mType;
    /**
     * mMachines holds the machine values joined with ",,,", and mPublishDate holds ISO date-time
     * text that Wrapper parses back.
     */
    protected String mTitle, mLinkUrl, mImageUrl, mMachines, mPublishDate;
    protected boolean mEditor, mContributor;
    /**
     * mGenres holds genres joined with "|||"; mCustomDims holds the text form of the custom
     * dimension SparseArray produced by PremiumUtils.serializeSparseArray.
     */
    protected String mGenres, mCustomDims;
    protected String mUpdateDate;
    protected boolean mIsJVTech, mIsSponso;
    /**
     * Image URLs joined with ",,,"; stays null when the API folder has no list.
     */
    private String mImageUrls;
    /**
     * Never filled by the API constructor; it is set only through setContentHtml.
     */
    private String mContentHtml;
    private RealmUser mUser;
    /**
     * The five child lists stay null until addChild or a setter supplies them, so every reader
     * checks for null first.
     */
    private RealmList<RealmArticleCover> mArticleCoverChildren;
    private RealmList<RealmFolder> mFolderChildren;
    private RealmList<RealmNews> mNewsChildren;
    private RealmList<RealmWiki> mWikiChildren;
    private RealmList<RealmPreview> mPreviewChildren;

    /**
     * Realm needs a public no-argument constructor to build managed instances.
     */
    public RealmFolder() {
    }

    /**
     * Copies scalar fields and converts list, date and user fields to storable forms. Content HTML
     * and children are not copied here. Null lists, dates and user are skipped, so the matching
     * fields stay null.
     */
    public RealmFolder(Folder folder) {
        super();
        mCategory = folder.getCategory();
        mType = folder.getType();
        mId = folder.getId();
        mTitle = folder.getTitle();
        mLinkUrl = folder.getLinkUrl();
        mImageUrl = folder.getImageUrl();
        if (folder.getImageUrls() != null) {
            // For example, the URLs ["a.jpg", "b.jpg"] are stored as "a.jpg,,,b.jpg"; Wrapper
            // splits on the same separator.
            mImageUrls = TextUtils.join(",,,", folder.getImageUrls());
        }
        if (folder.getMachines() != null) {
            mMachines = TextUtils.join(",,,", folder.getMachines());
        }
        if (folder.getPublishDate() != null) {
            mPublishDate = FrenchDateUtils.formatIsoDateTime(folder.getPublishDate());
        }
        mEditor = folder.isEditor();
        mContributor = folder.isContributor();
        if (folder.getGenres() != null) {
            // Genres use "|||" rather than ",,,"; Wrapper escapes the pipes because String.split
            // takes a regex.
            mGenres = TextUtils.join("|||", folder.getGenres());
        }
        // Called without a null check, unlike the list fields above.
        mCustomDims = PremiumUtils.serializeSparseArray(folder.customDimens());
        if (folder.getUpdateDate() != null) {
            mUpdateDate = FrenchDateUtils.formatIsoDateTime(folder.getUpdateDate());
        }
        if (folder.getUser() != null) {
            // The nested user is wrapped in its own Realm object so that it is stored with the
            // folder.
            mUser = new RealmUser(folder.getUser());
        }
        mIsJVTech = folder.isJvTech();
        mIsSponso = folder.isSponso();
    }

    public RealmList<RealmArticleCover> getArticleCoverChildren() {
        return mArticleCoverChildren;
    }

    public void setArticleCoverChildren(RealmList<RealmArticleCover> articleCoverChildren) {
        mArticleCoverChildren = articleCoverChildren;
    }

    public int getCategory() {
        return mCategory;
    }

    public void setCategory(int category) {
        mCategory = category;
    }

    @Override
    public String getContentHtml() {
        return mContentHtml;
    }

    @Override
    public void setContentHtml(String contentHtml) {
        mContentHtml = contentHtml;
    }

    public boolean isContributor() {
        return mContributor;
    }

    public void setContributor(boolean contributor) {
        mContributor = contributor;
    }

    public String getCustomDims() {
        return mCustomDims;
    }

    public void setCustomDims(String customDims) {
        mCustomDims = customDims;
    }

    public boolean isEditor() {
        return mEditor;
    }

    public void setEditor(boolean editor) {
        mEditor = editor;
    }

    public RealmList<RealmFolder> getFolderChildren() {
        return mFolderChildren;
    }

    public void setFolderChildren(RealmList<RealmFolder> folderChildren) {
        mFolderChildren = folderChildren;
    }

    public String getGenres() {
        return mGenres;
    }

    public void setGenres(String genres) {
        mGenres = genres;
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

    public String getImageUrls() {
        return mImageUrls;
    }

    public void setImageUrls(String imageUrls) {
        mImageUrls = imageUrls;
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

    public RealmList<RealmNews> getNewsChildren() {
        return mNewsChildren;
    }

    public void setNewsChildren(RealmList<RealmNews> newsChildren) {
        mNewsChildren = newsChildren;
    }

    public RealmList<RealmPreview> getPreviewChildren() {
        return mPreviewChildren;
    }

    public void setPreviewChildren(RealmList<RealmPreview> previewChildren) {
        mPreviewChildren = previewChildren;
    }

    public String getPublishDate() {
        return mPublishDate;
    }

    public void setPublishDate(String publishDate) {
        mPublishDate = publishDate;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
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

    public void setUser(RealmUser bean) {
        mUser = bean;
    }

    public RealmList<RealmWiki> getWikiChildren() {
        return mWikiChildren;
    }

    public void setWikiChildren(RealmList<RealmWiki> wikiChildren) {
        mWikiChildren = wikiChildren;
    }

    public boolean isJVTech() {
        return mIsJVTech;
    }

    public boolean isSponso() {
        return mIsSponso;
    }

    /**
     * Returns one immutable list in the order article covers, folders, news, previews, wikis. Each
     * list contributes a snapshot, so later changes to a RealmList do not alter the returned list.
     * Null lists add nothing, and with all five null the result is empty.
     */
    @Override
    public List<RealmObject> getChildren() {
        ImmutableList.Builder<RealmObject> builder = new ImmutableList.Builder<>();
        if (mArticleCoverChildren != null) {
            builder.addAll(mArticleCoverChildren.createSnapshot());
        }
        if (mFolderChildren != null) {
            builder.addAll(mFolderChildren.createSnapshot());
        }
        if (mNewsChildren != null) {
            builder.addAll(mNewsChildren.createSnapshot());
        }
        if (mPreviewChildren != null) {
            builder.addAll(mPreviewChildren.createSnapshot());
        }
        if (mWikiChildren != null) {
            builder.addAll(mWikiChildren.createSnapshot());
        }
        return builder.build();
    }

    @Override
    public void addChild(RealmObject child) {
        // Every list is offered the child, but tryAdding adds it only where the class matches. A
        // child matching no class leaves every list unchanged. The casts are unchecked because
        // tryAdding returns List<T>, which is always the same or a new RealmList.
        mArticleCoverChildren = (RealmList<RealmArticleCover>) tryAdding(mArticleCoverChildren, child, RealmArticleCover.class);
        mFolderChildren = (RealmList<RealmFolder>) tryAdding(mFolderChildren, child, RealmFolder.class);
        mNewsChildren = (RealmList<RealmNews>) tryAdding(mNewsChildren, child, RealmNews.class);
        mPreviewChildren = (RealmList<RealmPreview>) tryAdding(mPreviewChildren, child, RealmPreview.class);
        mWikiChildren = (RealmList<RealmWiki>) tryAdding(mWikiChildren, child, RealmWiki.class);
    }

    // Accepts the category 50 or one of the listed content types
    @Override
    public boolean acceptChild(int category, int type) {
        // For example, category 50 with any type is accepted, category 12 with type 56 is
        // accepted, and category 12 with type 1 is rejected.
        return category == 50
                || type == 56
                || type == 67
                || type == 55
                || type == 104
                || type == 74;
    }

    /**
     * Returns the list untouched when o is not a clazz instance. Otherwise it creates an unmanaged
     * RealmList if l is null and appends o, so the caller must store the returned list.
     */
    private <T extends RealmModel> List<T> tryAdding(RealmList<T> l,
            RealmObject o, @NonNull Class<T> clazz) {
        if (clazz.isInstance(o)) {
            if (l == null) {
                l = new RealmList<>();
            }
            l.add(clazz.cast(o));
        }
        return l;
    }

    /**
     * Rebuilds a Folder from a stored RealmFolder. When full is false, only category, type, id,
     * title, machines, main image, publish date and the editor flag are filled, and custom
     * dimensions remain an empty SparseArray.
     */
    public static class Wrapper extends Folder implements IOffline {

        private boolean mFull;
        private SparseArray<String> mCustomDims = new SparseArray<>();

        public Wrapper(Context context, RealmFolder blob, boolean full) {
            mCategory = blob.mCategory;
            mType = blob.mType;
            mId = blob.mId;
            mTitle = blob.mTitle;
            if (blob.mMachines != null) {
                // Splits the stored ",,," string and rejoins the parts through
                // PremiumUtils.digitsParser.
                mMachines = StringArrays.joinStrings(blob.mMachines.split(",,,"),
                        PremiumUtils.digitsParser);
            }
            // Runs for both light and full wrappers; the lookup uses the folder id and the stored
            // image URL.
            mImageUrl = PremiumDownloadManager.findOfflineImage(context, blob.mId, blob.mImageUrl);
            if (blob.mPublishDate != null) {
                // Reverses the ISO formatting applied by the RealmFolder constructor.
                mPublishDate = FrenchDateUtils.parseOffsetDateTime(blob.mPublishDate);
            }
            mIsEditor = blob.mEditor;
            mFull = full;

            if (mFull) {
                mLinkUrl = blob.mLinkUrl;
                if (blob.mImageUrls != null) {
                    mImageUrls = PremiumDownloadManager.listOfflineImages(context, blob.mId,
                            blob.mImageUrls.split(",,,"));
                }
                mIsContributor = blob.mContributor;
                if (blob.mGenres != null) {
                    // The regex "\\|\\|\\|" matches the literal "|||", so "12|||7" splits into
                    // ["12", "7"].
                    mGenres = StringArrays.joinStrings(blob.mGenres.split("\\|\\|\\|"),
                            PremiumUtils.digitsParser);
                }
                if (blob.mUpdateDate != null) {
                    mUpdateDate = FrenchDateUtils.parseOffsetDateTime(blob.mUpdateDate);
                }
                mContentHtml = blob.mContentHtml;
                if (blob.mUser != null) {
                    mUser = new RealmUser.Wrapper(context, blob.mUser);
                }
                // Collections2.transform returns a lazy view, so copying it into an ArrayList
                // converts every child once, here. A null child becomes a null entry.
                mChildren = new ArrayList<>(Collections2.transform(blob.getChildren(),
                        new Function<RealmObject, JVContentBean>() {
                            @Nullable
                            @Override
                            public JVContentBean apply(@Nullable RealmObject childBlob) {
                                return childBlob == null ? null :
                                        PremiumUtils.createBean(context, childBlob, true, true);
                            }
                        }));
                // Replaces the empty SparseArray set by the field initializer, so that default
                // remains only for light wrappers.
                mCustomDims = PremiumUtils.parseSparseArray(blob.mCustomDims);
                mIsJVTech = blob.mIsJVTech;
                mIsSponso = blob.mIsSponso;
            }
        }

        @NonNull
        @Override
        public SparseArray<String> customDimens() {
            return mCustomDims;
        }

        @Override
        public boolean isFull() {
            return mFull;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The parent fields are written first, then custom dimensions, then the full flag as 1
            // or 0. Wrapper(Parcel) must read them in exactly this order.
            super.writeToParcel(dest, flags);
            ParcelUtil.writeSparseStringArray(dest, mCustomDims);
            dest.writeInt(mFull ? 1 : 0);
        }

        /**
         * Mirrors writeToParcel: the superclass state first, then custom dimensions, then the
         * flag, where only 1 means full.
         */
        protected Wrapper(Parcel in) {
            super(in);
            mCustomDims = ParcelUtil.readSparseStringArray(in);
            mFull = in.readInt() == 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Lets Android recreate Wrapper instances from a Parcel through the protected Parcel
         * constructor.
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

    }
}
