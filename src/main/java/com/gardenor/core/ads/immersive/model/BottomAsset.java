/*
 * Parcelable holder for a panel's child page asset: a type string and a url. They are written and
 * read back in the same order.
 */
package com.gardenor.core.ads.immersive.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a panel's child page shows: {@code {"type": "video", "url": ...}}; the app's fragment
 * creator builds the pages of other types.
 */
public class BottomAsset implements Parcelable {
    /**
     * Only this value makes EasyVerticalPagerFragment stream the url in a video page; other types
     * go to the app's EasyImmersiveFragmentCreator.
     */
    public static final String TYPE_VIDEO = "video";

    private String type;
    private String url;

    /**
     * Reads type then url, the order writeToParcel writes them; changing one side alone would swap
     * the two strings.
     */
    protected BottomAsset(Parcel in) {
        type = in.readString();
        url = in.readString();
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BottomAsset> CREATOR = new Creator<BottomAsset>() {
        @Override
        public BottomAsset createFromParcel(Parcel in) {
            return new BottomAsset(in);
        }

        @Override
        public BottomAsset[] newArray(int size) {
            return new BottomAsset[size];
        }
    };
}
