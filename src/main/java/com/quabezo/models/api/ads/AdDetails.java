/*
 * Holds one ad's display settings, parsed by Gson from the keys in the SerializedName annotations,
 * and carries them between Android components as a Parcelable. Most getters hand back the raw
 * strings, but a few derive values: the layout code picks a cell type, the colour strings are
 * parsed on each call, and the open-inside code becomes a boolean. Two transient flags track click
 * and reload state in memory only. Gson skips them and they are not written to the parcel, so a
 * copy rebuilt from a parcel starts with both false.
 */
package com.quabezo.models.api.ads;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.quabezo.ui.fragment.homepage.SponsoredHomepageFragment.CellType;

import app.util.ViewUtils;

public class AdDetails implements Parcelable {

    @SerializedName("articleTitle") protected String mArticleTitle;
    @SerializedName("interTarget") private String mInterTarget;
    @SerializedName("sponsorMention") protected String mSponsorMention;
    @SerializedName("description") protected String mDescription;
    @SerializedName("cellBackground") private String mCellBackground;
    @SerializedName("bigImage") protected String mImageBig;
    @SerializedName("image") protected String mImage;
    @SerializedName("callToAction") protected String mCallToAction;
    /**
     * Boxed so that a missing JSON key stays null; isOpenInside and writeToParcel both treat null
     * like 0.
     */
    @SerializedName("openInside") private Integer mOpenInside;
    @SerializedName("title") private String mTitle;
    @SerializedName("colorDefault") private String mDefaultColor;
    @SerializedName("colorSelected") private String mSelectedColor;
    @SerializedName("layout") private String mLayout;
    @SerializedName("categories") private String mCategories;
    @SerializedName("types") private String mTypes;
    @SerializedName("events") private String mEvents;
    @SerializedName("url") private String mTabUrl;
    @SerializedName("skipAdButton") private String mSkipAdButton;
    /**
     * Primitive ints, so an absent JSON key leaves 0 here.
     */
    @SerializedName("autoCloseDelay") private int mAutoCloseDelay;
    @SerializedName("closeAppearanceDelay") private int mCloseAppearanceDelay;

    /**
     * No-arg constructor for Gson and plain creation; every field starts null, 0 or false.
     */
    public AdDetails() {
    }

    public String getArticleTitle() {
        return mArticleTitle;
    }

    public int getAutoCloseDelay() {
        return mAutoCloseDelay;
    }

    public String getCallToAction() {
        return mCallToAction;
    }

    public String getCategories() {
        return mCategories;
    }

    public String getCellBackground() {
        return mCellBackground;
    }

    /**
     * Maps the layout code: "1" gives BIG, "2" gives SMALL, and any other value, including null or
     * " 1", gives null, so callers must handle a missing cell type.
     */
    public CellType getCellType() {
        if ("1".equals(mLayout)) {
            return CellType.BIG;
        } else if ("2".equals(mLayout)) {
            return CellType.SMALL;
        } else {
            return null;
        }
    }

    public int getCloseAppearanceDelay() {
        return mCloseAppearanceDelay;
    }

    /**
     * Parses the stored string through ViewUtils.parseColorOrNull on every call instead of caching
     * the result; the Integer return type leaves room for null.
     */
    public Integer getDefaultColor() {
        return ViewUtils.parseColorOrNull(mDefaultColor);
    }

    public String getDescription() {
        return mDescription;
    }

    public String getEvents() {
        return mEvents;
    }

    public String getImage() {
        return mImage;
    }

    public String getImageBig() {
        return mImageBig;
    }

    public String getInterTarget() {
        return mInterTarget;
    }

    public Integer getSelectedColor() {
        return ViewUtils.parseColorOrNull(mSelectedColor);
    }

    public String getSkipAdButton() {
        return mSkipAdButton;
    }

    public String getSponsorMention() {
        return mSponsorMention;
    }

    public String getTabUrl() {
        return mTabUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getTypes() {
        return mTypes;
    }

    public boolean isAdClicked() {
        return mAdClicked;
    }

    /**
     * True only when the JSON value is exactly 1, so null, 0 or 2 all give false. The null check
     * comes first because unboxing a null Integer would throw.
     */
    public boolean isOpenInside() {
        return mOpenInside != null && mOpenInside == 1;
    }

    /**
     * Only sets the flag that shouldReload reports; nothing in this class clears it again.
     */
    public void mustReload() {
        this.mReload = true;
    }

    public void setAdClicked(boolean adClicked) {
        this.mAdClicked = adClicked;
    }

    public boolean shouldReload() {
        return mReload;
    }

    /**
     * Transient, so Gson neither reads nor writes them; they hold client-side state set through
     * setAdClicked and mustReload.
     */
    private transient boolean mAdClicked;
    private transient boolean mReload;

    public static final Creator<AdDetails> CREATOR = new Creator<AdDetails>() {
        @Override
        public AdDetails createFromParcel(final Parcel in) {
            return new AdDetails(in);
        }

        @Override
        public AdDetails[] newArray(final int size) {
            return new AdDetails[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel data carries no field names, so this write order must match the Parcel constructor
     * exactly; a new field has to go at the same position in both.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mArticleTitle);
        dest.writeString(mInterTarget);
        dest.writeString(mSponsorMention);
        dest.writeString(mDescription);
        dest.writeString(mCellBackground);
        dest.writeString(mImageBig);
        dest.writeString(mImage);
        dest.writeString(mCallToAction);
        // A null open-inside value is written as 0, so after a round trip it reads back as 0
        // instead of null; isOpenInside returns false either way.
        dest.writeInt(mOpenInside == null ? 0 : mOpenInside);
        dest.writeString(mTitle);
        dest.writeString(mDefaultColor);
        dest.writeString(mSelectedColor);
        dest.writeString(mLayout);
        dest.writeString(mCategories);
        dest.writeString(mTypes);
        dest.writeString(mEvents);
        dest.writeString(mTabUrl);
        dest.writeString(mSkipAdButton);
        dest.writeInt(mAutoCloseDelay);
        dest.writeInt(mCloseAppearanceDelay);
    }

    /**
     * Reads in the same order that writeToParcel wrote; the transient flags are not read and keep
     * their false default.
     */
    protected AdDetails(final Parcel in) {
        mArticleTitle = in.readString();
        mInterTarget = in.readString();
        mSponsorMention = in.readString();
        mDescription = in.readString();
        mCellBackground = in.readString();
        mImageBig = in.readString();
        mImage = in.readString();
        mCallToAction = in.readString();
        mOpenInside = in.readInt();
        mTitle = in.readString();
        mDefaultColor = in.readString();
        mSelectedColor = in.readString();
        mLayout = in.readString();
        mCategories = in.readString();
        mTypes = in.readString();
        mEvents = in.readString();
        mTabUrl = in.readString();
        mSkipAdButton = in.readString();
        mAutoCloseDelay = in.readInt();
        mCloseAppearanceDelay = in.readInt();
    }
}
