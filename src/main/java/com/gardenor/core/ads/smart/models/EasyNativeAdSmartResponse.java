/*
 * Extends the basic response with the display texts, image and call-to-action of a native ad,
 * mapped from their JSON keys by Gson. Parcelling writes the parent's fields first and then these
 * in a fixed order. The Parcel constructor reads them back through super(in) followed by the same
 * sequence, so any new field must be added at the same position in both.
 */
package com.gardenor.core.ads.smart.models;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

public class EasyNativeAdSmartResponse extends EasyBasicSmartResponse {

    @SerializedName("articleTitle")
    protected String mArticleTitle;
    @SerializedName("sponsorMention")
    protected String mSponsorMention;
    @SerializedName("image")
    protected String mImage;
    @SerializedName("callToAction")
    protected String mCallToAction;
    /**
     * Kept boxed so an absent JSON key stays null; only the value 1 makes openInside() true.
     */
    @SerializedName("openInside")
    protected Integer mOpenInside;
    @SerializedName("brand")
    protected String mBrand;
    @SerializedName("description")
    protected String mDescription;
    @SerializedName("title")
    protected String mTitle;

    public EasyNativeAdSmartResponse() {
    }

    /**
     * Separate CREATOR so that unparcelling rebuilds this subclass rather than the parent type.
     */
    public static final Creator<EasyNativeAdSmartResponse> CREATOR = new Creator<EasyNativeAdSmartResponse>() {
        @Override
        public EasyNativeAdSmartResponse createFromParcel(Parcel in) {
            return new EasyNativeAdSmartResponse(in);
        }

        @Override
        public EasyNativeAdSmartResponse[] newArray(int size) {
            return new EasyNativeAdSmartResponse[size];
        }
    };

    public String getArticleTitle() {
        return mArticleTitle;
    }

    public String getBrand() {
        return mBrand;
    }

    public String getCallToAction() {
        return mCallToAction;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getImage() {
        return mImage;
    }

    public String getSponsorMention() {
        return mSponsorMention;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean openInside() {
        return mOpenInside != null && mOpenInside == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mArticleTitle);
        dest.writeString(mSponsorMention);
        dest.writeString(mImage);
        dest.writeString(mCallToAction);
        // A null flag is written as 0, so after a round trip it reads back as 0 rather than null,
        // which openInside() treats the same way.
        dest.writeInt(mOpenInside == null ? 0: mOpenInside);
        dest.writeString(mBrand);
        dest.writeString(mDescription);
        dest.writeString(mTitle);
    }

    protected EasyNativeAdSmartResponse(Parcel in) {
        super(in);
        mArticleTitle = in.readString();
        mSponsorMention = in.readString();
        mImage = in.readString();
        mCallToAction = in.readString();
        mOpenInside = in.readInt();
        mBrand = in.readString();
        mDescription = in.readString();
        mTitle = in.readString();
    }
}
