/*
 * Holds one smiley from the config JSON: its numeric id, the code text it stands for, and the URL
 * of its image. It is Parcelable, writing and reading the three fields in the same order. preload
 * asks ImageLoader to fetch the image in ARGB_8888 format ahead of display.
 */
package com.quabezo.models.api.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import app.support.ImageLoader;

public class Smiley implements Parcelable {
    public static final Creator<Smiley> CREATOR = new Creator<Smiley>() {
        @Override
        public Smiley createFromParcel(Parcel in) {
            return new Smiley(in);
        }

        @Override
        public Smiley[] newArray(int size) {
            return new Smiley[size];
        }
    };

    @SerializedName("id")
    private int mId;

    @SerializedName("code")
    private String mCode;

    @SerializedName("imageUrl")
    private String mUrl;

    public Smiley() {
    }

    public Smiley(int id, String code, String url) {
        mId = id;
        mCode = code;
        mUrl = url;
    }

    /**
     * The read order (id, code, URL) must match writeToParcel.
     */
    protected Smiley(Parcel in) {
        mId = in.readInt();
        mCode = in.readString();
        mUrl = in.readString();
    }

    public String getCode() {
        return mCode;
    }

    public int getId() {
        return mId;
    }

    public String getUrl() {
        return mUrl;
    }

    public void preload(Context context) {
        // A null or empty URL skips the fetch, so smileys without an image are ignored.
        if (!TextUtils.isEmpty(mUrl)) {
            ImageLoader.with(context).loadString(mUrl).setConfig(Bitmap.Config.ARGB_8888).fetch();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mCode);
        dest.writeString(mUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
