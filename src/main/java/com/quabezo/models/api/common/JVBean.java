/*
 * Base model for API items: type, id, category, title, web link, machine ids and ad targeting are
 * read by Gson and written to and read from a Parcel in a fixed order. The nested BeanInfo carries
 * only id, category, type and title, so a bean can be described compactly and later rebuilt as a
 * blank subclass by createEmptyBean, which chooses the class from the category and, for one
 * category, from the type. JVBean equality rests on category, id and type, while BeanInfo compares
 * by id alone. Targeting values feed the ad targeting map; the base class reports empty custom
 * dimensions and null metrics.
 */
package com.quabezo.models.api.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;

import app.support.ParcelUtil;

import com.google.common.base.Function;
import com.google.gson.annotations.SerializedName;
import com.quabezo.models.api.ads.Targeting;
import com.quabezo.models.api.articles.Folder;
import com.quabezo.models.api.articles.GuideHighTech;
import com.quabezo.models.api.articles.LogBook;
import com.quabezo.models.api.articles.Preview;
import com.quabezo.models.api.articles.Test;
import com.quabezo.models.api.articles.TestHighTech;
import com.quabezo.models.api.games.Game;
import com.quabezo.models.api.news.News;
import com.quabezo.models.api.videos.Video;
import com.quabezo.models.api.wikis.Wiki;
import com.quabezo.models.interfaces.IUnique;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class JVBean implements IUnique {

    //////////////////////////////////////
    /// region Fields
    //////////////////////////////////////

    public static final String BEAN = "bean";
    public static final String BEAN_ID = "beanId";
    public final static String ARTIFACT = "artifact";

    public static final String BEAN_INFO = "beanInfo";

    protected static final String FIELD_TYPE = "type";
    protected static final String FIELD_ID = "id";
    protected static final String FIELD_CATEGORY = "category";
    protected static final String FIELD_TITLE = "title";
    protected static final String FIELD_WEB_URL = "webUrl";
    public static final String FIELD_MACHINES = "machines";
    public static final String FIELD_TARGETING = "targeting";

    /**
     * This flag is not part of the parcel layout, so a bean built by the Parcel constructor has it
     * false; isSponso reads it.
     */
    protected boolean mIsSponso;

    //////////////////////////////////////
    /// endregion
    //////////////////////////////////////

    //////////////////////////////////////
    /// region serialized fields
    //////////////////////////////////////

    @SerializedName(FIELD_TYPE)
    protected int mType;

    @SerializedName(FIELD_ID)
    protected int mId;

    @SerializedName(FIELD_CATEGORY)
    protected int mCategory;

    @SerializedName(FIELD_TITLE)
    protected String mTitle;

    @SerializedName(FIELD_WEB_URL)
    protected String mLinkUrl;

    @SerializedName(FIELD_MACHINES)
    protected List<Integer> mMachines;

    /**
     * Source for getTargetingMap and hasTargeting; null means no targeting.
     */
    @SerializedName(FIELD_TARGETING)
    protected Targeting mTargeting;

    //////////////////////////////////////
    /// endregion
    //////////////////////////////////////

    //////////////////////////////////////
    /// region Inner Classes
    //////////////////////////////////////

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({BeanType.ID_ONLY, BeanType.LIGHT, BeanType.OFFLINE, BeanType.FULL})
    public @interface BeanType {
        // With SOURCE retention these constants serve only compile-time checks of int values; at
        // run time they are plain ints from 0 to 3.
        int ID_ONLY = 0;
        int LIGHT = 1;
        int OFFLINE = 2;
        int FULL = 3;
    }

    /**
     * ImmutableObject containing enough info to fetch/dispatch a bean
     */
    public static class BeanInfo implements Parcelable {
        /**
         * These keys reuse JVBean's own names, so they match the JSON field names declared above.
         */
        public static final String KEY = BEAN_INFO;

        public static final String ID = JVBean.FIELD_ID;
        public static final String CATEGORY = JVBean.FIELD_CATEGORY;
        public static final String TYPE = JVBean.FIELD_TYPE;
        public static final String TITLE = JVBean.FIELD_TITLE;

        /**
         * Set only by the constructors and never changed afterwards, since there are no setters.
         */
        private int mId;
        private int mCategory;
        private int mType;
        private String mTitle;

        public BeanInfo(int id, int category, int type) {
            mId = id;
            mCategory = category;
            mType = type;
        }

        public BeanInfo(int id, int category, int type, String title) {
            mId = id;
            mCategory = category;
            mType = type;
            mTitle = title;
        }

        /**
         * Copies the four identity fields; link, machines and targeting are not carried over.
         */
        public BeanInfo(@NonNull JVBean bean) {
            this(bean.getId(), bean.getCategory(), bean.getType(), bean.getTitle());
        }

        /**
         * Reads id, category, type and title in the same order that writeToParcel writes them.
         */
        protected BeanInfo(Parcel in) {
            mId = in.readInt();
            mCategory = in.readInt();
            mType = in.readInt();
            mTitle = in.readString();
        }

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

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mId);
            dest.writeInt(mCategory);
            dest.writeInt(mType);
            dest.writeString(mTitle);
        }

        public static final Creator<BeanInfo> CREATOR = new Creator<BeanInfo>() {
            @Override
            public BeanInfo createFromParcel(Parcel in) {
                return new BeanInfo(in);
            }

            @Override
            public BeanInfo[] newArray(int size) {
                return new BeanInfo[size];
            }
        };

        /**
         * Equality rests on id alone: two BeanInfo with id 7 but different categories or types are
         * equal, so a set or map keyed by BeanInfo keeps only one of them. This differs from
         * JVBean.equals, which also compares category and type.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            BeanInfo beanInfo = (BeanInfo) o;
            return mId == beanInfo.mId;
        }

        @Override
        public int hashCode() {
            // Consistent with equals: the id itself serves as the hash.
            return mId;
        }
    }

    //////////////////////////////////////
    /// endregion
    //////////////////////////////////////

    public static <T extends JVBean> T createEmptyBean(BeanInfo info) {
        // Builds a blank instance of the subclass chosen by category, copies id, category, type
        // and title into it, and returns null when no case matches. The cast to T is unchecked, so
        // a caller asking for the wrong subclass gets a ClassCastException at its own assignment.
        JVBean bean = null;
        switch (info.getCategory()) {
            case Game.CATEGORY_ID:
                bean = new Game();
                break;
            case Video.CATEGORY_ID:
                bean = new Video();
                break;
            case News.CATEGORY_ID:
                bean = new News();
                break;
            // For category 51 the category alone does not choose the class; the type does, and a
            // type not listed here leaves bean null.
            case 51:
                switch (info.getType()) {
                    case Folder.TYPE_ID:
                    case Folder.TYPE_PAGE_ID:
                        bean = new Folder();
                        break;
                    case Wiki.WIKI_PAGE_TYPE_ID:
                    case Wiki.WIKI_TYPE_ID:
                        bean = new Wiki();
                        break;
                    case TestHighTech.TYPE_ID:
                        bean = new TestHighTech();
                        break;
                    case GuideHighTech.TYPE_ID:
                        bean = new GuideHighTech();
                        break;
                    case Preview.TYPE_ID:
                        bean = new Preview();
                        break;
                    case Test.TYPE_ID:
                        bean = new Test();
                        break;
                    case LogBook.TYPE_ID:
                        bean = new LogBook();
                        break;
                }
                break;
        }
        // Keeps the null result when no case matched, instead of calling setters on null.
        if (bean != null) {
            bean.setId(info.getId());
            bean.setCategory(info.getCategory());
            bean.setType(info.getType());
            bean.setTitle(info.getTitle());
        }
        return (T) bean;
    }

    //////////////////////////////////////
    /// region Constructors, SetUp
    //////////////////////////////////////

    public JVBean() {
    }

    /**
     * Copies the same four fields that BeanInfo carries; the other fields stay null.
     */
    protected JVBean(BeanInfo info) {
        this.mId = info.getId();
        this.mCategory = info.getCategory();
        this.mType = info.getType();
        this.mTitle = info.getTitle();
    }

    //////////////////////////////////////
    /// endregion
    //////////////////////////////////////

    //////////////////////////////////////
    /// region IUnique
    //////////////////////////////////////

    @Override
    public int getId() {
        return mId;
    }

    //////////////////////////////////////
    /// endregion
    //////////////////////////////////////

    //////////////////////////////////////
    /// region DFP
    //////////////////////////////////////

    @NonNull
    public Map<String, Object> getTargetingMap() {
        // Never null: a missing targeting object gives an immutable empty map.
        return mTargeting != null ? mTargeting.getValues() : Collections.emptyMap();
    }

    @NonNull
    public SparseArray<String> customDimens() {
        // Returns a new empty array on each call; nothing is cached.
        return new SparseArray<>();
    }

    //noinspection WeakerAccess
    public SparseArray<Float> metrics() {
        // The base bean returns null here rather than an empty array, so callers have to check for
        // null.
        return null;
    }

    //////////////////////////////////////
    /// endregion
    //////////////////////////////////////

    //////////////////////////////////////
    /// region API Info
    //////////////////////////////////////

    public String getTitle() {
        return mTitle;
    }

    public String getLinkUrl() {
        return mLinkUrl;
    }

    public Targeting getTargeting() {
        return mTargeting;
    }

    public List<Integer> getMachines() {
        return mMachines;
    }

    public int getCategory() {
        return mCategory;
    }

    public int getType() {
        return mType;
    }

    //////////////////////////////////////
    /// endregion
    //////////////////////////////////////

    //////////////////////////////////////
    /// region Setters
    //////////////////////////////////////

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setLinkUrl(String linkUrl) {
        mLinkUrl = linkUrl;
    }

    public void setTargeting(Targeting targeting) {
        mTargeting = targeting;
    }

    @SuppressWarnings("WeakerAccess")
    public void setType(int type) {
        mType = type;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public void setCategory(int category) {
        this.mCategory = category;
    }

    @SuppressWarnings("WeakerAccess")
    public void setMachines(List<Integer> machines) {
        this.mMachines = machines;
    }

    //////////////////////////////////////
    /// endregion
    //////////////////////////////////////

    //////////////////////////////////////
    /// region Overrides
    //////////////////////////////////////

    @Override
    @NonNull
    public String toString() {
        return "JVBean{mType=" + mType +
                ", mId=" + mId +
                ", mCategory=" + mCategory +
                ", mTitle='" + mTitle + "'" +
                ", mLinkUrl='" + mLinkUrl + "'" +
                ", mMachines='" + mMachines + "'}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        JVBean jvBean = (JVBean) o;
        // Requires the same runtime class and equal category, id and type; title, link, machines
        // and targeting are ignored, so two loads of the same item with different titles compare
        // equal.
        return mCategory == jvBean.mCategory &&
                mId == jvBean.mId &&
                mType == jvBean.mType;
    }

    @Override
    public int hashCode() {
        // Hashes the three fields that equals compares; for example, type 1, id 5 and category 2
        // give (1*31+5)*31+2 = 1118.
        int result = mType;
        result = 31 * result + mId;
        result = 31 * result + mCategory;
        return result;
    }

    //////////////////////////////////////
    /// endregion
    //////////////////////////////////////

    //////////////////////////////////////
    /// region Parcelable Boiler plate part
    //////////////////////////////////////

    protected JVBean(Parcel in) {
        // Reads in exactly the order writeToParcel writes: type, id, category, title, link,
        // machines, targeting. Reordering one side alone shifts every value read after that point.
        mType = in.readInt();
        mId = in.readInt();
        mCategory = in.readInt();
        mTitle = in.readString();
        mLinkUrl = in.readString();
        mMachines = ParcelUtil.readIntegerList(in);
        // Passing Targeting's class loader lets the nested parcelable be unmarshalled; a null
        // written by writeParcelable comes back as null.
        mTargeting = in.readParcelable(Targeting.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here defines the parcel layout; mIsSponso is not part of it.
        dest.writeInt(mType);
        dest.writeInt(mId);
        dest.writeInt(mCategory);
        dest.writeString(mTitle);
        dest.writeString(mLinkUrl);
        ParcelUtil.writeIntegerList(dest, mMachines);
        dest.writeParcelable(mTargeting, flags);
    }

    /**
     * CREATOR builds a plain JVBean whichever subclass was written.
     */
    public static final Creator<JVBean> CREATOR = new Creator<JVBean>() {
        @Override
        public JVBean createFromParcel(Parcel in) {
            return new JVBean(in);
        }

        @Override
        public JVBean[] newArray(int size) {
            return new JVBean[size];
        }
    };

    //////////////////////////////////////
    /// endregion
    //////////////////////////////////////

    public boolean hasTargeting() {
        //noinspection SimplifiableIfStatement
        if (mTargeting == null) {
            return false;
        }

        // True only when targeting exists and holds at least one value; a targeting with no values
        // counts as none.
        return !mTargeting.getValues().isEmpty();
    }

    public boolean isSponso() {
        return mIsSponso;
    }

    /**
     * Guava Function that maps a bean to its boxed id, with null input giving null, for use with
     * Guava's collection transforms.
     */
    public static final Function<JVBean, Integer> TO_ID = new Function<JVBean, Integer>() {
        @Override
        public Integer apply(JVBean input) {
            return input == null ? null : input.getId();
        }
    };
}
