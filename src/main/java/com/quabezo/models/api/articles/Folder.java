/*
 * Models a folder-type article with an HTML body, author and related news, filled from JSON via
 * @SerializedName keys and passed around as a Parcelable. customDimens adds this article's id,
 * title, author alias, joined machine names and a gaming or high-tech label on top of Article's
 * values. extractFirstVideoIdFromContent works as in ArticleCover: it parses the first video code,
 * cuts the player block from mContentHtml and caches the id in videoId, so it should run before
 * getContentHtml when the stripped body is wanted. The parcel holds Article's fields, then the
 * date, HTML, author, related news and videoId.
 */
package com.quabezo.models.api.articles;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.news.News;
import com.quabezo.models.api.user.User;
import com.quabezo.models.interfaces.IHtmlContent;
import com.quabezo.models.interfaces.ILastUpdate;
import com.quabezo.models.interfaces.IRelatedNews;
import com.quabezo.models.interfaces.IUser;

import app.support.ParcelUtil;

import arrays.StringArrays;

import org.threeten.bp.OffsetDateTime;

public class Folder extends Article implements ILastUpdate, IHtmlContent, IUser, IRelatedNews {

    private static final String UPDATE_DATE_FIELD = "updateDate";
    private static final String CONTENT_HTML_FIELD = "content";
    private static final String RELATED_NEWS_FIELD = "relatedNews";
    private static final String AUTHOR_FIELD = "author";
    /**
     * Same cache as in ArticleCover: -1 until an id is extracted. It is written to the parcel
     * with the stripped HTML.
     */
    private int videoId = -1;

    @SerializedName(UPDATE_DATE_FIELD)
    protected OffsetDateTime mUpdateDate;
    @SerializedName(CONTENT_HTML_FIELD)
    protected String mContentHtml;
    @SerializedName(AUTHOR_FIELD)
    protected User mUser;
    @SerializedName(RELATED_NEWS_FIELD)
    private Content<News> mRelatedNews;

    /**
     * The no-argument constructor runs field initializers, so videoId starts at -1.
     */
    public Folder() {
    }

    // Keys are analytics custom dimension indexes
    @NonNull
    @Override
    public SparseArray<String> customDimens() {
        // Starts from Article's map; put replaces any value already stored under the same key.
        final SparseArray<String> dimens = super.customDimens();
        dimens.put(22, String.valueOf(getId()));
        dimens.put(23, getTitle());
        // User.getAlias gets a fixed fallback text for the case where there is no author.
        dimens.put(16, User.getAlias(getUser(), "Auteur inconnu"));
        // Machines are joined with "_" after each passes through Config.MACHINE_ALIAS_CONVERTER.
        // Preview and Test use keys 33 and 34 for the same value.
        dimens.put(35, StringArrays.join("_",getMachines(), Config.MACHINE_ALIAS_CONVERTER));
        dimens.put(67, isJvTech() ?  "high-tech" : "gaming" );
        return dimens;
    }

    @Override
    public OffsetDateTime getUpdateDate() {
        return mUpdateDate;
    }

    @Override
    public String getContentHtml() {
        return mContentHtml;
    }

    @Override
    public User getUser() {
        return mUser;
    }

    @Override
    public void setUser(User mUser) {
        this.mUser = mUser;
    }

    @Override
    public Content<News> getRelatedNews() {
        return mRelatedNews;
    }

    // Parses the first embedded video id and strips its player block from the HTML
    public int extractFirstVideoIdFromContent()
    {
        // Returning the cached id keeps the player block from being cut a second time.
        if (videoId != -1) return videoId;
        try {
            int indexOfCode = mContentHtml.indexOf("video?code=");
            // The code spans from after "video?code=" to the next "\"><img ".
            String codeStr = mContentHtml.substring(indexOfCode + "video?code=".length(), mContentHtml.indexOf("\"><img ", indexOfCode + "video?code=".length()));
            int parsedVideoId = Integer.parseInt(codeStr);

            StringBuffer contentBuffer = new StringBuffer(mContentHtml);

            int indexOfBlockStart = mContentHtml.indexOf("<div class=\"player-contenu\">");
            int indexOfBlockEnd = mContentHtml.indexOf("</div>", indexOfBlockStart)+ 6;
            // Each +6 steps past a "</div>", so the cut ends after the second closing tag
            // following the block start.
            indexOfBlockEnd = mContentHtml.indexOf("</div>", indexOfBlockEnd)+ 6;

            mContentHtml = contentBuffer.replace(indexOfBlockStart, indexOfBlockEnd, "").toString();
            videoId = parsedVideoId;
            return videoId;
        } catch (Exception e) {
            // On failure nothing is cached and the HTML is unchanged, so later calls retry.
            e.printStackTrace();
            return -1;
        }
    }

    public static final Parcelable.Creator<Folder> CREATOR = new Parcelable.Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel in) {
            return new Folder(in);
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Folder(Parcel) constructor field for field.
        super.writeToParcel(dest, flags);
        ParcelUtil.writeObject(dest, mUpdateDate);
        dest.writeString(mContentHtml);
        dest.writeParcelable(mUser, flags);
        Content.writeContent(dest, flags, mRelatedNews);
        // Parceling the cached id keeps a rebuilt copy from searching the stripped HTML again.
        dest.writeInt(videoId);
    }

    protected Folder(Parcel in) {
        super(in);
        mUpdateDate = ParcelUtil.readObjectFromString(in);
        mContentHtml = in.readString();
        mUser = in.readParcelable(User.class.getClassLoader());
        mRelatedNews = Content.readContent(in, News.class);
        videoId = in.readInt();
    }

    public static final int TYPE_PAGE_ID = 67;

    public static final int TYPE_ID = 53;
}
