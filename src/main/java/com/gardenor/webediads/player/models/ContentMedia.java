/*
 * Describes one playable video: an id, a title, an optional poster, optional preroll and postroll
 * VAST URLs, and a list of QualityMedia entries that each hold a URL, a quality label and possibly
 * a local URL. The last entry of that list is the default. getDefault picks it, and
 * getQualityMedias, getContentLocalURL and isValid all read through it. getContentURL and
 * hasQuality look up an entry by its quality label first. The object is Parcelable so it can
 * travel in a Bundle, and writeToParcel and the Parcel constructor share one field order.
 */
package com.gardenor.webediads.player.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.gardenor.util.collection.IterUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContentMedia implements Parcelable
{
    private String       mContentPoster;
    private String       mContentTitle;
    private String       mContentId;
    /**
     * Ordered list whose last element is the default media; when built from a single item it is an
     * immutable singleton list.
     */
    private List<QualityMedia> mQualityMedias;
    private String       mPrerollVastUrl;
    private String       mPostrollVastUrl;

    public ContentMedia(final String id, final String url, final String title)
    {
        // The URL-only QualityMedia leaves its quality null, so label lookups never match it and
        // only reach it as the default.
        this(id, new QualityMedia(url), title);
    }

    public ContentMedia(final String id, QualityMedia qualityMedia, final String title)
    {
        this(id, Collections.singletonList(qualityMedia), title);
    }

    public ContentMedia(final String id, final List<QualityMedia> qualityMedias,
                        String contentTitle)
    {
        this.mContentId = id;
        // The list is kept as passed, not copied; preroll, postroll and poster stay null until
        // their setters run.
        this.mQualityMedias = qualityMedias;
        this.mContentTitle = contentTitle;
    }

    // wraps each URL in a QualityMedia
    public ContentMedia(String title, List<String> urls, String id, String postRoll, String preRoll)
    {
        mContentTitle = title;
        // The order of urls is kept, so the last URL becomes the default and every entry has a
        // null quality.
        List<QualityMedia> qualityMedias = new ArrayList<>(urls.size());
        for(String url : urls)
            qualityMedias.add(new QualityMedia(url));
        mQualityMedias = qualityMedias;
        mContentId = id;
        mPostrollVastUrl = postRoll;
        mPrerollVastUrl = preRoll;
    }

    public String getContentId()
    {
        return mContentId;
    }

    public String getContentLocalURL()
    {
        QualityMedia qualityMedia = getDefault();
        if (qualityMedia != null)
        {
            return qualityMedia.getContentLocalURL();
        }
        return null;
    }

    public String getContentPoster()
    {
        return mContentPoster;
    }

    public String getContentTitle()
    {
        // Never returns null: a missing title reads as an empty string.
        return mContentTitle == null ? "" : mContentTitle;
    }

    public String getContentURL(String quality)
    {
        // A null or empty quality skips the search. Example: with qualities "sd" then "hd", asking
        // for "hd" returns the hd URL, while "4k" matches nothing and falls through to the
        // default, again the hd URL as the last entry.
        if(!TextUtils.isEmpty(quality))
        {
            for(QualityMedia qualityMedia : mQualityMedias)
            {
                if (quality.equals(qualityMedia.getContentQuality()))
                    return qualityMedia.getContentURL();
            }
        }
        // getQualityMedias returns the default entry's URL, or null when there is no entry.
        return this.getQualityMedias();
    }

    public QualityMedia getDefault()
    {
        // Example: three entries give index 2.
        if(!IterUtil.isEmpty(mQualityMedias))
        {
            // set as default media the last on the list
            return mQualityMedias.get(mQualityMedias.size() - 1);
        }

        return null;
    }

    public String getPostrollVastUrl()
    {
        return mPostrollVastUrl;
    }

    public String getPrerollVastUrl()
    {
        return mPrerollVastUrl;
    }
    //ReturnQuality
    public String[] getQualities()
    {
        // One slot per entry in list order; entries built without a quality leave a null slot.
        String[] qualities = new String[mQualityMedias.size()];
        for ( int i =0; i < mQualityMedias.size(); i++)
        {
            qualities[i] = mQualityMedias.get(i).getContentQuality();
        }
        return qualities;
    }

    //ReturnUrl default
    public String getQualityMedias()
    {
        QualityMedia qualityMedia = getDefault();
        if (qualityMedia != null)
        {
            return qualityMedia.getContentURL();
        }
        return null;
    }

    public boolean hasMultipleQualities()
    {
        // True only for two or more entries.
        return !IterUtil.isEmpty(mQualityMedias) && mQualityMedias.size() > 1;
    }

    public boolean hasQuality(String quality)
    {
        if( !TextUtils.isEmpty(quality) )
        {
            for(QualityMedia qualityMedia : mQualityMedias)
            {
                if(quality.equals(qualityMedia.getContentQuality()))
                    return true;
            }
        }

        return false;
    }

    public boolean isValid()
    {
        // Needs a non-empty id plus a non-empty remote or local URL on the default entry; a
        // default entry with only a local URL still counts as valid.
        return getContentId() != null && !getContentId().isEmpty()
                && (!TextUtils.isEmpty(getQualityMedias()) || !TextUtils.isEmpty(getContentLocalURL()));
    }

    public void setContentId(String id)
    {
        this.mContentId = id;
    }

    public void setContentPoster(String contentPoster)
    {
        mContentPoster = contentPoster;
    }

    public void setContentTitle(String contentTitle)
    {
        mContentTitle = contentTitle;
    }

    public void setPostrollVastUrl(String postrollVastUrl)
    {
        mPostrollVastUrl = postrollVastUrl;
    }

    public void setPrerollVastUrl(String prerollVastUrl)
    {
        mPrerollVastUrl = prerollVastUrl;
    }

    @Override
    public String toString()
    {
        return "ContentMedia{" +
                "contentTitle='" + mContentTitle + '\'' +
                ", mContentId='" + mContentId + '\'' +
                ", contentURL='" + mQualityMedias + '\'' +
                ", mPrerollVastUrl='" + mPrerollVastUrl + '\'' +
                ", mPostrollVastUrl='" + mPostrollVastUrl + '\'' +
                ", mContentPoster='" + mContentPoster + '\'' +
                '}';
    }

    public static final Creator<ContentMedia> CREATOR = new Creator<ContentMedia>()
    {
        @Override
        public ContentMedia createFromParcel(Parcel in) {
            return new ContentMedia(in);
        }

        @Override
        public ContentMedia[] newArray(int size) {
            return new ContentMedia[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor exactly.
        dest.writeString(mContentId);
        // writeTypedList flattens each QualityMedia through its own writeToParcel; the Parcel
        // constructor rebuilds them with QualityMedia.CREATOR into a new ArrayList.
        dest.writeTypedList(mQualityMedias);
        dest.writeString(mContentTitle);
        dest.writeString(mPrerollVastUrl);
        dest.writeString(mPostrollVastUrl);
        dest.writeString(mContentPoster);
    }

    protected ContentMedia(Parcel in) {
        mContentId = in.readString();
        mQualityMedias = in.createTypedArrayList(QualityMedia.CREATOR);
        mContentTitle = in.readString();
        mPrerollVastUrl = in.readString();
        mPostrollVastUrl = in.readString();
        mContentPoster = in.readString();
    }
}
