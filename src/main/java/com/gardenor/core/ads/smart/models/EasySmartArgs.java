/*
 * Describes one Smart ad request: site, page, format, keyword targets, master flag, and an
 * optional location or ready-made SASAdPlacement. It serves as the argument object for banner,
 * native and interstitial ads, and creates the interstitial adapter and loader. Instances come
 * from the nested Builder or the Parcel constructor, and setters can adjust them later.
 * toSASAdPlacement turns them into the SDK's placement. An explicit placement is returned as is;
 * otherwise one is assembled from the fields, with a missing site id filled from the shared
 * SASConfiguration and the targets joined into one keyword string.
 */
package com.gardenor.core.ads.smart.models;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.util.SASConfiguration;
import com.gardenor.core.ads.interfaces.EasyBannerArgs;
import com.gardenor.core.ads.interfaces.EasyInterstitialArgs;
import com.gardenor.core.ads.interfaces.EasyNativeArgs;
import com.gardenor.core.ads.smart.adapters.EasySmartInterstitialAdapter;
import com.gardenor.core.ads.smart.loaders.EasySmartInterstitialLoader;
import com.gardenor.util.collection.IterUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class EasySmartArgs implements Parcelable, EasyBannerArgs, EasyNativeArgs, EasyInterstitialArgs {

    private Integer mSiteId;
    private String mPageId;
    private Integer mFormatId;
    private List<String> mTargets;
    /**
     * Keyword string used verbatim; when non-empty it takes priority over mTargets in
     * getJoinedTargets.
     */
    private String mRawTargets;
    /**
     * Defaults to true, matching Builder.DEFAULT_MASTER_VALUE.
     */
    private boolean mIsMaster = true;
    /**
     * When set, toSASAdPlacement returns it and ignores the other fields.
     */
    private SASAdPlacement mSASAdPlacement;
    private Location mLocation;

    /**
     * Collects request values and copies them into a new EasySmartArgs in build(); page and format
     * id are fixed when the builder is created, and everything else is optional.
     */
    public static class Builder {

        public static final boolean DEFAULT_MASTER_VALUE = true;

        private Integer siteId;
        private String pageId;
        private Integer formatId;
        private List<String> targets;
        private Boolean isMaster = DEFAULT_MASTER_VALUE;
        private SASAdPlacement mAdPlacement;
        private Location mLocation;
        private String mRawTargets;

        public static Builder with(String pageId, int formatId) {
            return new Builder(pageId, formatId);
        }

        /**
         * Numeric page ids are kept as their decimal string, e.g. 1234 becomes "1234".
         */
        public static Builder with(int pageId, int formatId) {
            return new Builder(pageId, formatId);
        }

        private Builder(int pageId, int formatId) {
            this.pageId = Integer.toString(pageId);
            this.formatId = formatId;
        }

        private Builder(String pageId, Integer formatId) {
            this.pageId = pageId;
            this.formatId = formatId;
        }

        public EasySmartArgs build() {
            EasySmartArgs args = new EasySmartArgs(pageId, formatId);
            // Site id is set only when given, leaving it null so toSASAdPlacement falls back to
            // the shared configuration.
            if (siteId != null) {
                args.setSiteId(siteId);
            }
            // The builder's list is handed over by reference, not copied, so adding targets to
            // this builder after build() also changes the built args.
            args.setTargets(targets);
            args.setMaster(isMaster);
            args.setAdPlacement(mAdPlacement);
            args.mLocation = mLocation;
            args.mRawTargets = mRawTargets;
            return args;
        }

        public Builder master(boolean isMaster) {
            this.isMaster = isMaster;
            return this;
        }

        public Builder siteId(@NonNull Integer siteId) {
            this.siteId = siteId;
            return this;
        }

        public Builder target(String target) {
            if (targets == null) {
                targets = new ArrayList<>();
            }
            targets.add(target);
            return this;
        }

        /**
         * Copies the first list it receives and appends later ones; a null list is not accepted,
         * since both the ArrayList copy constructor and addAll throw on null.
         */
        public Builder targets(List<String> targets) {
            if (this.targets == null) {
                this.targets = new ArrayList<>(targets);
            } else {
                this.targets.addAll(targets);
            }
            return this;
        }

        public Builder adPlacement(SASAdPlacement adPlacement) {
            this.mAdPlacement = adPlacement;
            return this;
        }

        public Builder location(Location location) {
            this.mLocation = location;
            return this;
        }

        /**
         * Replaces rather than appends, so the last raw target string given wins.
         */
        public Builder rawTarget(String rawTarget) {
            this.mRawTargets = rawTarget;
            return this;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null Integer distinct from zero; the constructor reads it back with
        // readValue.
        dest.writeValue(this.mSiteId);
        dest.writeString(this.mPageId);
        dest.writeValue(this.mFormatId);
        // A null list comes back as an empty list, so unparcelled args always have a non-null
        // mTargets.
        dest.writeStringList(this.mTargets);
        dest.writeByte(this.mIsMaster ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.mLocation, flags);
        dest.writeString(mRawTargets);
        // The placement is written field by field, as SASAdPlacement is not Parcelable.
        dest.writeByte(this.mSASAdPlacement != null ? (byte) 1 : (byte) 0);
        if (this.mSASAdPlacement != null) {
            dest.writeLong(this.mSASAdPlacement.getSiteId());
            dest.writeString(this.mSASAdPlacement.getPageName());
            dest.writeLong(this.mSASAdPlacement.getFormatId());
            dest.writeString(this.mSASAdPlacement.getKeywordTargeting());
            dest.writeByte(this.mSASAdPlacement.isMaster() ? (byte) 1 : (byte) 0);
        }
    }

    protected EasySmartArgs(Parcel in) {
        this.mSiteId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.mPageId = in.readString();
        this.mFormatId = (Integer) in.readValue(Integer.class.getClassLoader());
        List<String> targets = in.createStringArrayList();
        if (targets != null) {
            this.mTargets = new ArrayList<>(targets);
        } else {
            this.mTargets = new ArrayList<>();
        }
        this.mIsMaster = in.readByte() != 0;
        this.mLocation = in.readParcelable(Location.class.getClassLoader());
        mRawTargets = in.readString();
        if (in.readByte() != 0) {
            // Java evaluates arguments left to right, so these reads follow the write order: site
            // id, page name, format id, keyword targeting, master.
            this.mSASAdPlacement = new SASAdPlacement(in.readLong(), in.readString(), in.readLong(), in.readString(), in.readByte() != 0);
        }
    }

    public static final Creator<EasySmartArgs> CREATOR = new Creator<EasySmartArgs>() {
        @Override
        public EasySmartArgs createFromParcel(Parcel source) {
            return new EasySmartArgs(source);
        }

        @Override
        public EasySmartArgs[] newArray(int size) {
            return new EasySmartArgs[size];
        }
    };

    /**
     * Called only from the Builder; site id, targets and placement stay unset until build() fills
     * them.
     */
    private EasySmartArgs(String pPageId, int pFormatId) {
        this.mPageId = pPageId;
        this.mFormatId = pFormatId;
    }

    @Override
    public EasySmartInterstitialAdapter createInterstitialAdapter(Context context) {
        return new EasySmartInterstitialAdapter(context, this);
    }

    @NonNull
    @Override
    public EasySmartInterstitialLoader createInterstitialContainer(@NonNull Context context) {
        return new EasySmartInterstitialLoader(context, this);
    }

    public SASAdPlacement adPlacement() {
        return mSASAdPlacement;
    }

    public void addTarget(@NonNull String target) {
        if (this.mTargets == null) {
            this.mTargets = new ArrayList<>();
        }
        this.mTargets.add(target);
    }

    public void addTargets(@NonNull Collection<String> targets) {
        if (this.mTargets == null) {
            this.mTargets = new ArrayList<>();
        }
        this.mTargets.addAll(targets);
    }

    public boolean containsTarget(String pTarget) {
        return mTargets != null && mTargets.contains(pTarget);
    }

    public int getFormatId() {
        return mFormatId;
    }

    /**
     * Non-empty raw targets win; otherwise the list is joined with semicolons, or an empty string
     * is returned. Example: raw null and targets ["a","b"] give "a;b", while raw "k=v" gives "k=v"
     * whatever the list holds.
     */
    public String getJoinedTargets() {
        if (!TextUtils.isEmpty(mRawTargets)) {
            return mRawTargets;
        } else {
            return isContainingTargets() ? TextUtils.join(";", mTargets) : "";
        }
    }

    public Location getLocation() {
        return mLocation;
    }

    /**
     * One-letter master flag: "M" when master, "S" otherwise.
     */
    public String getMasterValue() {
        return mIsMaster ? "M" : "S";
    }

    public String getPageId() {
        return mPageId;
    }

    public String getRawTargets() {
        return mRawTargets;
    }

    public Integer getSiteId() {
        return mSiteId;
    }

    public List<String> getTargets() {
        return mTargets;
    }

    /**
     * True when either the raw string or the list is non-empty; getJoinedTargets relies on this so
     * it never joins a null list.
     */
    public boolean isContainingTargets() {
        return !TextUtils.isEmpty(mRawTargets) || !IterUtil.isEmpty(mTargets);
    }

    public boolean isDifferentSiteIdDefined() {
        return mSiteId != null;
    }

    public boolean isMaster() {
        return mIsMaster;
    }

    /**
     * Page and format id are the only required values, because a site id can come from the shared
     * configuration.
     */
    public boolean isRequiredDataSet() {
        boolean requiredDataSet = true;
        requiredDataSet &= mPageId != null;
        requiredDataSet &= mFormatId != null;
        return requiredDataSet;
    }

    public void setAdPlacement(SASAdPlacement sasAdPlacement) {
        this.mSASAdPlacement = sasAdPlacement;
    }

    public void setFormatId(Integer formatId) {
        this.mFormatId = formatId;
    }

    public void setLocation(Location location) {
        this.mLocation = location;
    }

    public void setMaster(boolean isMaster) {
        this.mIsMaster = isMaster;
    }

    /**
     * Stores an Integer page id as its decimal string, or null.
     */
    public void setPageId(Integer pId) {
        this.mPageId = (pId == null) ? null : Integer.toString(pId);
    }

    public void setPageId(String pId) {
        this.mPageId = pId;
    }

    public void setRawTargets(String rawTargets) {
        mRawTargets = rawTargets;
    }

    public void setSiteId(Integer pSiteId) {
        mSiteId = pSiteId;
    }

    public void setTargets(List<String> pTargets) {
        mTargets = pTargets;
    }

    public SASAdPlacement toSASAdPlacement() {
        if (adPlacement() != null) {
            return adPlacement();
        } else {
            // Site id comes from these args when set, otherwise from
            // SASConfiguration.getSharedInstance().getSiteId(), e.g. mSiteId null uses the
            // configured site.
            int siteId = isDifferentSiteIdDefined() ? mSiteId : SASConfiguration.getSharedInstance().getSiteId();
            return new SASAdPlacement(
                siteId,
                mPageId,
                this.mFormatId,
                this.getJoinedTargets(),
                this.mIsMaster
            );
        }
    }

    @Override
    public String toString() {
        return "EasySmartArgs{" +
            "mSiteId=" + mSiteId +
            ", mPageId='" + mPageId + '\'' +
            ", mFormatId=" + mFormatId +
            ", mTargets=" + mTargets +
            ", mRawTargets='" + mRawTargets + '\'' +
            ", mIsMaster=" + mIsMaster +
            ", mSASAdPlacement=" + mSASAdPlacement +
            ", mLocation=" + mLocation +
            '}';
    }
}
