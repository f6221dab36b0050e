/*
 * Extends Article for wiki pages, adding an update date, an HTML body, related news, related wikis
 * and an author, all read by Gson. customDimens builds on the map from Article, adding
 * related-game entries when a game is present and always a high-tech or gaming label.
 * writeToParcel appends this class's fields after Article's, and the Parcel constructor reads them
 * back in the same order after super(in), so the two must change together.
 */
package com.quabezo.models.api.wikis;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.quabezo.models.api.articles.Article;
import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.news.News;
import com.quabezo.models.api.user.User;
import com.quabezo.models.interfaces.IHtmlContent;
import com.quabezo.models.interfaces.ILastUpdate;
import com.quabezo.models.interfaces.IRelatedNews;
import com.quabezo.models.interfaces.IRelatedWikis;

import app.support.ParcelUtil;

import arrays.StringArrays;

import org.threeten.bp.OffsetDateTime;

import annotation.ItemClass;

public class Wiki extends Article implements ILastUpdate, IHtmlContent, IRelatedNews, IRelatedWikis {

    public static final String WIKI_ARTIFACT = "wikis";

    public static final int GUIDE_PAGE_ID = 77;
    public static final int WIKI_PAGE_TYPE_ID = 74;
    public static final int WIKI_TYPE_ID = 104;
    private static final String RELATED_WIKIS_FIELD = "relatedWikis";

    @SerializedName("updateDate")
    protected OffsetDateTime mUpdateDate;

    @SerializedName("content")
    protected String mContentHtml;

    @SerializedName("relatedNews")
    private Content<News> mRelatedNews;

    @SerializedName(RELATED_WIKIS_FIELD)
    private Content<Wiki> mRelatedWikis;

    @SerializedName("author")
    protected User mUser;

    @NonNull
    @Override
    public SparseArray<String> customDimens() {
        SparseArray<String> customDimens = super.customDimens();

        // All three game entries are added only when a related game exists; otherwise keys 7 to 9
        // keep whatever Article put there, if anything.
        if (getRelatedGame() != null) {
            customDimens.put(7, String.valueOf(getRelatedGame().getId()));
            customDimens.put(8, getRelatedGame().getTitle());
            // The game's genres are passed to StringArrays.join with an underscore separator and
            // Config.GENRE_CONVERTER.
            customDimens.put(9, StringArrays.join("_", getRelatedGame().getGenres(), Config.GENRE_CONVERTER));
        }

        // Always set, and the value comes from isJvTech alone.
        customDimens.put(67, isJvTech() ? "high-tech" : "gaming");

        return customDimens;
    }

    @Override
    public String getContentHtml() {
        return mContentHtml;
    }

    /**
     * ItemClass names the element type of the returned Content.
     */
    @ItemClass(News.class)
    @Override
    public Content<News> getRelatedNews() {
        return mRelatedNews;
    }

    @ItemClass(Wiki.class)
    @Override
    public Content<Wiki> getRelatedWikis() {
        return mRelatedWikis;
    }

    @Override
    public OffsetDateTime getUpdateDate() {
        return mUpdateDate;
    }

    public User getUser() {
        return mUser;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is update date, HTML, related news, related wikis, author, and
        // Wiki(Parcel) reads in exactly that order.
        super.writeToParcel(dest, flags);
        ParcelUtil.writeObject(dest, this.mUpdateDate);
        dest.writeString(this.mContentHtml);
        Content.writeContent(dest, flags, this.mRelatedNews);
        Content.writeContent(dest, flags, this.mRelatedWikis);
        dest.writeParcelable(this.mUser, flags);
    }

    public Wiki() {
    }

    /**
     * Reads after Article's fields in the order writeToParcel wrote them; the author is read with
     * User's class loader so that the Parcelable can be resolved.
     */
    protected Wiki(Parcel in) {
        super(in);
        this.mUpdateDate = ParcelUtil.readObjectFromString(in);
        this.mContentHtml = in.readString();
        this.mRelatedNews = Content.readContent(in, News.class);
        this.mRelatedWikis = Content.readContent(in, Wiki.class);
        this.mUser = in.readParcelable(User.class.getClassLoader());
    }

    public static final Parcelable.Creator<Wiki> CREATOR = new Parcelable.Creator<Wiki>() {
        @Override
        public Wiki createFromParcel(Parcel source) {
            return new Wiki(source);
        }

        @Override
        public Wiki[] newArray(int size) {
            return new Wiki[size];
        }
    };
}
