/*
 * Describes one gallery image with an id and a URL, parceled as its JSON through JsonParcel.
 */
package com.quabezo.models.api.games;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Function;
import com.google.gson.annotations.SerializedName;
import com.quabezo.models.api.common.JsonParcel;

/** One picture of a game's gallery. */
public class Image implements Parcelable {

    /**
     * A Guava function suited to transform helpers that turn image lists into URL lists; a null
     * image maps to a null URL instead of throwing.
     */
    public static final Function<Image, String> GET_URL = new Function<Image, String>() {
        @Override
        public String apply(Image input) {
            return input == null ? null : input.getImageUrl();
        }
    };

    @SerializedName("id")
    private int mId;
    @SerializedName("url")
    private String mUrl;

    public int getId() {
        return mId;
    }

    public String getImageUrl() {
        return mUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcel.write(dest, this);
    }

    public static final Creator<Image> CREATOR = JsonParcel.creator(Image.class);
}
