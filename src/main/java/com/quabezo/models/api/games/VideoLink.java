/*
 * Pairs a video type with a URL, parsed from JSON and parcelable. Its static helpers turn a link
 * into its URL and order quality labels such as "720p" by their numeric value, with nulls first.
 */
package com.quabezo.models.api.games;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.common.base.Function;
import com.google.common.collect.Ordering;
import com.google.common.primitives.Ints;
import com.google.gson.annotations.SerializedName;

public class VideoLink implements Parcelable {

    @SerializedName("type")
    private String mType;

    @SerializedName("url")
    private String mUrl;

    /**
     * A null link maps to a null URL instead of throwing.
     */
    public static final Function<VideoLink, String> TO_URL = new Function<VideoLink, String>() {
        @Override
        public String apply(VideoLink input) {
            return input == null ? null : input.getUrl();
        }
    };

    /**
     * Keeps the text before the first "p" and appends "1" when anything follows the "p". For
     * example, "720p" gives 720 and "1080p60" gives 10801, which sorts just above plain 1080. The
     * label must contain a "p", or the substring call throws before the try. A non-numeric prefix
     * such as "hdp" parses to 0.
     */
    public static int toQuality(@NonNull String quality) {
        String substring = quality.substring(0, quality.indexOf("p"));
        substring = TextUtils.isEmpty(quality.replace(substring + "p", "")) ? substring : substring + "1";
        try {
            return Integer.parseInt(substring);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Compares by the parsed quality value, and the nullsFirst wrapper places null labels before
     * any non-null one.
     */
    public static final Ordering<String> QUALITY_COMPARATOR = new Ordering<String>() {
        @Override
        public int compare(String left, String right) {
            return Ints.compare(toQuality(left), toQuality(right));
        }
    }.nullsFirst();

    public String getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel constructor reads type then url, in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mType);
        dest.writeString(this.mUrl);
    }

    public VideoLink(String type, String url) {
        this.mType = type;
        this.mUrl = url;
    }

    public VideoLink() {
    }

    private VideoLink(Parcel in) {
        this.mType = in.readString();
        this.mUrl = in.readString();
    }

    public static final Parcelable.Creator<VideoLink> CREATOR = new Parcelable.Creator<VideoLink>() {
        @Override
        public VideoLink createFromParcel(Parcel source) {
            return new VideoLink(source);
        }

        @Override
        public VideoLink[] newArray(int size) {
            return new VideoLink[size];
        }
    };
}
