/*
 * Holds the fields of one purchasable product so they can be passed between components as a
 * Parcel. writeToParcel and the Parcel constructor handle the seven fields in one fixed order, and
 * CREATOR sends unparceling through that constructor.
 */
package com.gardenor.core.iab.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SkuDetails implements Parcelable {

    public String productId;
    public String type;
    public String price;
    public int priceAmountMicros;
    public String priceCurrencyCode;
    public String title;
    public String description;

    public SkuDetails() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in declaration order, and the Parcel constructor must read them back
        // in exactly this order, or every later field comes out shifted.
        dest.writeString(this.productId);
        dest.writeString(this.type);
        dest.writeString(this.price);
        dest.writeInt(this.priceAmountMicros);
        dest.writeString(this.priceCurrencyCode);
        dest.writeString(this.title);
        dest.writeString(this.description);
    }

    protected SkuDetails(Parcel in) {
        this.productId = in.readString();
        this.type = in.readString();
        this.price = in.readString();
        this.priceAmountMicros = in.readInt();
        this.priceCurrencyCode = in.readString();
        this.title = in.readString();
        this.description = in.readString();
    }

    public static final Parcelable.Creator<SkuDetails> CREATOR = new Parcelable.Creator<SkuDetails>() {
        @Override
        public SkuDetails createFromParcel(Parcel source) {
            return new SkuDetails(source);
        }

        @Override
        public SkuDetails[] newArray(int size) {
            return new SkuDetails[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero flags that the parcel holds no file descriptors.
        return 0;
    }
}
