/*
 * Parcelable holder for one rendition of a video: its remote URL, an optional quality label used
 * by ContentMedia lookups, and an optional local URL that only setContentLocalURL fills after
 * construction.
 */
package com.gardenor.webediads.player.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class holding a quality video URL, its quality and its local URL if exists
 */
public class QualityMedia implements Parcelable
{
    private String mContentQuality;
    private String mContentURL;
    private String mContentLocalURL;

    /**
     * All fields stay null.
     */
    public QualityMedia() {}

    /**
     * Leaves the quality null, so label lookups in ContentMedia never match this entry.
     */
    public QualityMedia(String contentURL)
    {
        this.mContentURL = contentURL;
    }

    public QualityMedia(String quality, String url)
    {
        this.mContentQuality = quality;
        this.mContentURL = url;
    }

    public String getContentLocalURL()
    {
        return mContentLocalURL;
    }

    public String getContentQuality()
    {
        return mContentQuality;
    }

    public String getContentURL()
    {
        return mContentURL;
    }

    public void setContentLocalURL(String localUrl)
    {
        mContentLocalURL = localUrl;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes the URL, the local URL, then the quality; the Parcel constructor must read in
        // this exact order or the fields swap.
        dest.writeString(mContentURL);
        dest.writeString(mContentLocalURL);
        dest.writeString(mContentQuality);
    }

    protected QualityMedia(Parcel in)
    {
        mContentURL = in.readString();
        mContentLocalURL = in.readString();
        mContentQuality = in.readString();
    }

    public static final Creator<QualityMedia> CREATOR = new Creator<QualityMedia>()
    {
        @Override
        public QualityMedia createFromParcel(Parcel in)
        {
            return new QualityMedia(in);
        }

        @Override
        public QualityMedia[] newArray(int size)
        {
            return new QualityMedia[size];
        }
    };
}
