/*
 * Parcelable pair of strings for a panel's button: an image url and a label, written and read in
 * the same order.
 */
package com.gardenor.core.ads.immersive.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The button of a panel that leads to its child page: {@code {"image": url, "label": text}}.
 */
public class CallToAction implements Parcelable {
    /**
     * When non-empty, EasyImmersiveAd.getAssets lists this url as an image to download before the
     * ad opens.
     */
    private String image;
    private String label;

    /**
     * Reads image then label, matching the order in writeToParcel.
     */
    protected CallToAction(Parcel in) {
        image = in.readString();
        label = in.readString();
    }

    public String getImage() {
        return image;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(image);
        dest.writeString(label);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CallToAction> CREATOR = new Creator<CallToAction>() {
        @Override
        public CallToAction createFromParcel(Parcel in) {
            return new CallToAction(in);
        }

        @Override
        public CallToAction[] newArray(int size) {
            return new CallToAction[size];
        }
    };
}
