/*
 * Carries the display colors and ad settings parsed from the config JSON. Colors are kept as the
 * raw strings from JSON and parsed to color ints on each getter call, so an unparsable value only
 * shows up when it is read. The native ad frequency defaults to 10. The interstitial capping is
 * nullable so that an absent value stays distinct from zero. Instances can also be passed through
 * a Parcel, using the same field order for writing and reading.
 */
package com.quabezo.models.api.config;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;

import com.google.gson.annotations.SerializedName;
import com.gardenor.util.view.ThemingUtil;

import app.util.ViewUtils;

import app.support.ParcelUtil;

public class Custom implements Parcelable {

    /**
     * Shared fallback that Config returns when no customization applies. It has no color strings
     * and the default ad frequency, so callers must not modify it.
     */
    public static final Custom EMPTY_CUSTOM = new Custom();

    private static final String FIELD_SELECTED_ITEM_COLOR = "activeColor";
    private static final String FIELD_UN_SELECTED_ITEM_COLOR = "defaultColor";
    private static final String FIELD_BACKGROUND_COLOR = "skinColor";
    private static final String USER_COLOR = "userColor";

    @SerializedName(FIELD_SELECTED_ITEM_COLOR)
    private String mSelectedItemColor;

    @SerializedName(FIELD_UN_SELECTED_ITEM_COLOR)
    private String mUnSelectedItemColor;

    @SerializedName(FIELD_BACKGROUND_COLOR)
    private String mBackgroundColor;

    @SerializedName(USER_COLOR)
    private String mUserColor;

    /**
     * Because the class has a no-argument constructor, Gson keeps this default of 10 when the JSON
     * omits the key.
     */
    @SerializedName("nativeAdFrequency")
    private int mNativeAdFrequency = 10;

    /**
     * Null when the key is absent. ParcelUtil.writeInteger and readInteger carry that null through
     * the Parcel, which writeInt could not do.
     */
    @SerializedName("interstitialCapping")
    private Integer mInterstitialCapping;


    public static final Creator<Custom> CREATOR = new Creator<Custom>() {
        @Override
        public Custom createFromParcel(Parcel in) {
            return new Custom(in);
        }

        @Override
        public Custom[] newArray(int size) {
            return new Custom[size];
        }
    };

    public Custom() {
    }

    /**
     * Returns a boxed Integer because parseColorOrNull can yield null. Callers must handle null
     * before unboxing.
     */
    @ColorInt
    public Integer getBackgroundColor() {
        return ViewUtils.parseColorOrNull(mBackgroundColor);
    }

    public Integer getInterstitialCapping() {
        return mInterstitialCapping;
    }

    public int getNativeAdFrequency() {
        return mNativeAdFrequency;
    }

    @ColorInt
    public Integer getSelectedItemColor() {
        return ViewUtils.parseColorOrNull(mSelectedItemColor);
    }

    @ColorInt
    public Integer getUnSelectedItemColor() {
        return ViewUtils.parseColorOrNull(mUnSelectedItemColor);
    }

    @ColorInt
    public Integer getUserColor() {
        return ViewUtils.parseColorOrNull(mUserColor);
    }

    public void setBackgroundColor(String backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public void setSelectedItemColor(String selectedItemColor) {
        mSelectedItemColor = selectedItemColor;
    }

    public void setUnSelectedItemColor(String unSelectedItemColor) {
        mUnSelectedItemColor = unSelectedItemColor;
    }

    public void setUserColor(String userColor) {
        mUserColor = userColor;
    }

    /**
     * Parses the colors anew on each call. The selected color fills both the first and third slots
     * of ThemingInfo, and the user color is not used.
     */
    public ThemingUtil.ThemingInfo toThemingInfo() {
        return new ThemingUtil.ThemingInfo(getSelectedItemColor(),
                getUnSelectedItemColor(),
                getSelectedItemColor(),
                getBackgroundColor());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in Custom(Parcel).
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mSelectedItemColor);
        parcel.writeString(mUnSelectedItemColor);
        parcel.writeString(mBackgroundColor);
        parcel.writeString(mUserColor);
        parcel.writeInt(mNativeAdFrequency);
        ParcelUtil.writeInteger(parcel, mInterstitialCapping);
    }

    protected Custom(Parcel in) {
        mSelectedItemColor = in.readString();
        mUnSelectedItemColor = in.readString();
        mBackgroundColor = in.readString();
        mUserColor = in.readString();
        mNativeAdFrequency = in.readInt();
        mInterstitialCapping = ParcelUtil.readInteger(in);
    }
}
