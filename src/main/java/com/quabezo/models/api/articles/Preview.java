/*
 * Models a preview article with an HTML body, conclusion, integer mark, author, related news and
 * release date, filled from JSON and passed as a Parcelable. customDimens adds the id, title,
 * author, machines and a gaming or high-tech label to Article's map, plus the related game's id,
 * title and genres when a related game exists. extractFirstVideoIdFromContent and findWord behave
 * as in ArticleCover: the first pulls the first video code and cuts the player block, caching the
 * id in the public videoId, and the second lists case-insensitive match positions. Parceling
 * writes Article's fields, then this class's fields in one fixed order.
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
import com.quabezo.models.interfaces.IConclusion;
import com.quabezo.models.interfaces.IHtmlContent;
import com.quabezo.models.interfaces.ILastUpdate;
import com.quabezo.models.interfaces.IRelatedNews;

import app.support.ParcelUtil;

import java.util.ArrayList;
import java.util.List;

import arrays.StringArrays;

import org.threeten.bp.OffsetDateTime;

public class Preview extends Article implements ILastUpdate, IHtmlContent, IConclusion, IRelatedNews
{
    private static final String UPDATE_DATE_FIELD = "updateDate";
    private static final String CONTENT_HTML_FIELD = "content";
    private static final String RELATED_NEWS_FIELD = "relatedNews";
    private static final String CONCLUSION_FIELD = "conclusion";
    private static final String MARK_FIELD = "mark";
    private static final String AUTHOR_FIELD = "author";
    
    @SerializedName(UPDATE_DATE_FIELD)
    protected OffsetDateTime mUpdateDate;
    @SerializedName(CONTENT_HTML_FIELD)
    protected String mContentHtml;
    @SerializedName(RELATED_NEWS_FIELD)
    private Content<News> mRelatedNews;
    @SerializedName(CONCLUSION_FIELD)
    protected String mConclusion;
    /**
     * An Integer here, whereas ArticleCover's mark is a Float, so the two are parceled with
     * different ParcelUtil helpers.
     */
    @SerializedName(MARK_FIELD)
    protected Integer mMark;
    @SerializedName(AUTHOR_FIELD)
    protected User mUser;

    protected String releaseDate;

    /**
     * The no-argument constructor runs field initializers, so videoId starts at -1.
     */
    public Preview()
    {
    }

    // Keys are analytics custom dimension indexes
    @NonNull
    @Override
    public SparseArray<String> customDimens() {
        final SparseArray<String> dimens = super.customDimens();
        dimens.put(20, String.valueOf(getId()));
        dimens.put(21, getTitle());
        // Keys 7, 8 and 9 are set only when a related game exists; getRelatedGame is called again
        // for each value.
        if(getRelatedGame() != null) {
            dimens.put(7, String.valueOf(getRelatedGame().getId()));
            dimens.put(8, getRelatedGame().getTitle());
            // Genres are joined with "_" after passing through Config.GENRE_CONVERTER.
            dimens.put(9, StringArrays.join("_",getRelatedGame().getGenres(), Config.GENRE_CONVERTER));
        }
        dimens.put(16, User.getAlias(getUser(), "Auteur inconnu"));
        // Machines go under 33 here, 34 in Test and 35 in Folder.
        dimens.put(33, StringArrays.join("_",getMachines(), Config.MACHINE_ALIAS_CONVERTER));
        dimens.put(67, isJvTech() ?  "high-tech" : "gaming" );
        return dimens;
    }

    @Override
    public OffsetDateTime getUpdateDate()
    {
        return mUpdateDate;
    }

    @Override
    public String getContentHtml()
    {
        return mContentHtml;
    }

    @Override
    public String getConclusion() {
        return mConclusion;
    }

    @Override
    public Content<News> getRelatedNews() {
        return mRelatedNews;
    }

    public Integer getMark()
    {
        return mMark;
    }

    public String getReleaseDate()
    {
        return releaseDate;
    }

    @Override
    public User getUser() {
        return mUser;
    }

    @Override
    public void setUser(User mUser) {
        this.mUser = mUser;
    }


    /**
     * Public, unlike the other classes' videoId. -1 means not yet extracted. It is parceled with
     * the stripped HTML.
     */
    public int videoId = -1;

    // Parses the first embedded video id and strips its player block from the HTML
    public int extractFirstVideoIdFromContent()
    {
        // Returning the cached id keeps the player block from being cut twice.
        if (videoId != -1) return videoId;
        try {
            int indexOfCode = mContentHtml.indexOf("video?code=");
            // The code spans from after "video?code=" to the next "\"><img ". For example,
            // code=77"><img gives 77.
            String codeStr = mContentHtml.substring(indexOfCode + "video?code=".length(), mContentHtml.indexOf("\"><img ", indexOfCode + "video?code=".length()));
            int parsedVideoId = Integer.parseInt(codeStr);

            StringBuffer contentBuffer = new StringBuffer(mContentHtml);

            int indexOfBlockStart = mContentHtml.indexOf("<div class=\"player-contenu\">");
            int indexOfBlockEnd = mContentHtml.indexOf("</div>", indexOfBlockStart)+ 6;
            // Each +6 steps past a "</div>", so the cut ends after the second closing tag
            // following the block start.
            indexOfBlockEnd = mContentHtml.indexOf("</div>", indexOfBlockEnd)+ 6;

            // Reassigned only after every index is found, so a throw above leaves the HTML
            // unchanged.
            mContentHtml = contentBuffer.replace(indexOfBlockStart, indexOfBlockEnd, "").toString();
            videoId = parsedVideoId;
            return videoId;
        } catch (Exception e) {
            // Returns -1 without caching, so the next call retries the parse.
            e.printStackTrace();
            return -1;
        }
    }


    /**
     * Lowercases both strings with the default locale and steps one past each hit, so overlapping
     * matches are all listed: ("Aaa", "aa") gives [0, 1].
     */
    public List<Integer> findWord(String contenu, String pattern) {

        final List<Integer> allIndexOf = new ArrayList<>();

        contenu = contenu.toLowerCase();
        pattern = pattern.toLowerCase();
        int indexFound = 0;
        // The bound on the length matters only for an empty pattern, which matches at every index
        // up to the length: "ab" yields [0, 1, 2].
        while (indexFound != -1 && indexFound <= contenu.length()) {
            indexFound = contenu.indexOf(pattern, indexFound);
            if (indexFound == -1)
                break;
            allIndexOf.add(indexFound);
            indexFound++;
        }
        return allIndexOf;
    }


    public static final int TYPE_ID = 55;

    public static final Parcelable.Creator<Preview> CREATOR = new Parcelable.Creator<Preview>()
    {
        @Override
        public Preview createFromParcel(Parcel in)
        {
            return new Preview(in);
        }

        @Override
        public Preview[] newArray(int size)
        {
            return new Preview[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Article's fields go first; the order below must match Preview(Parcel) exactly.
        super.writeToParcel(dest, flags);
        ParcelUtil.writeObject(dest, mUpdateDate);
        dest.writeString(mContentHtml);
        dest.writeParcelable(mUser, flags);
        Content.writeContent(dest, flags, mRelatedNews);
        // releaseDate sits between related news and the conclusion in the parcel, so reads must
        // keep that slot.
        dest.writeString(releaseDate);
        dest.writeString(mConclusion);
        ParcelUtil.writeInteger(dest, mMark);
        // Parceling the cached id keeps a rebuilt copy from searching the stripped HTML again.
        dest.writeInt(videoId);
    }

    /**
     * Mirrors writeToParcel's order; moving one read misaligns every field after it.
     */
    protected Preview(Parcel in)
    {
        super(in);
        mUpdateDate = ParcelUtil.readObjectFromString(in);
        mContentHtml = in.readString();
        mUser = in.readParcelable(User.class.getClassLoader());
        mRelatedNews = Content.readContent(in, News.class);
        releaseDate = in.readString();
        mConclusion = in.readString();
        mMark = ParcelUtil.readInteger(in);
        videoId = in.readInt();
    }
}
