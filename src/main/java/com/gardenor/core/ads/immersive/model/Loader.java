/*
 * Parcelable pair of urls for the splash that shows while the ad opens: a background and an image,
 * written and read in the same order.
 */
package com.gardenor.core.ads.immersive.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The splash shown while the ad opens: {@code {"background": url, "image": url}}.
 */
public class Loader implements Parcelable {
    /**
     * Both urls are listed as images to download by EasyImmersiveAd.getAssets when non-empty.
     */
    private String background;
    private String image;

    /**
     * Reads background then image, matching writeToParcel.
     */
    protected Loader(Parcel in) {
        background = in.readString();
        image = in.readString();
    }

    public String getBackground() {
        return background;
    }

    public String getImage() {
        return image;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(background);
        dest.writeString(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Loader> CREATOR = new Creator<Loader>() {
        @Override
        public Loader createFromParcel(Parcel in) {
            return new Loader(in);
        }

        @Override
        public Loader[] newArray(int size) {
            return new Loader[size];
        }
    };
}
