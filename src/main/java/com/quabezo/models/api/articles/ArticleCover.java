/*
 * Models a rated article with a cover image, HTML body, author, related news, conclusion and
 * several marks, filled from the JSON keys named in @SerializedName and passed between Android
 * components as a Parcelable. extractFirstVideoIdFromContent reads the first embedded video code
 * from the HTML, cuts the player block out of mContentHtml and caches the id in videoId, so the
 * cut happens once. A caller that wants the stripped body must call it before getContentHtml.
 * writeToParcel and the Parcel constructor handle the same fields in the same order after
 * Article's part, and GuideHighTech, LogBook, Test and TestHighTech reuse that layout as is.
 */
package com.quabezo.models.api.articles;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.news.News;
import com.quabezo.models.api.review.Review;
import com.quabezo.models.api.user.User;
import com.quabezo.models.interfaces.IConclusion;
import com.quabezo.models.interfaces.IHtmlContent;
import com.quabezo.models.interfaces.ILastUpdate;
import com.quabezo.models.interfaces.IRelatedNews;

import app.support.ParcelUtil;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.OffsetDateTime;

public class ArticleCover extends Article implements ILastUpdate, IHtmlContent, IConclusion, IRelatedNews
{
    public static final String UPDATE_DATE_FIELD = "updateDate";
    public static final String CONTENT_HTML_FIELD = "content";
    public static final String RELATED_NEWS_FIELD = "relatedNews";
    public static final String AUTHOR_FIELD = "author";
    private static final String CONCLUSION_FIELD = "conclusion";
    private static final String COVER_URL_FIELD = "coverUrl";
    private static final String MARK_FIELD = "mark";
    private static final String USERS_MARK_DECIMAL_FIELD = "userReviewAverageDecimal";
    private static final String USERS_MARK_FIELD = "userReviewAverage";
    private static final String USER_MARK_FIELD = "myReview";

    @SerializedName("updateDate")
    protected OffsetDateTime mUpdateDate;
    @SerializedName("content")
    protected String mContentHtml;
    @SerializedName("author")
    protected User mUser;
    @SerializedName("relatedNews")
    private Content<News> mRelatedNews;

    @SerializedName("conclusion")
    protected String mConclusion;
    @SerializedName("mark")
    protected Float mMark;

    /**
     * The user average comes under two JSON keys: an Integer here and a Float in
     * mUsersMarkkDecimal.
     */
    @SerializedName("userReviewAverage")
    protected Integer mUsersMark;
    @SerializedName("userReviewAverageDecimal")
    protected Float mUsersMarkkDecimal;

    /**
     * The current user's own review; whether it has been set is tracked separately by
     * mUserMarkLoaded through setUserMarkLoaded.
     */
    @SerializedName("myReview")
    private Review mUserMark;

    /**
     * transient keeps this flag out of Gson mapping, but writeToParcel still carries it as 1 or 0.
     */
    private transient boolean mUserMarkLoaded;
    @SerializedName("coverUrl")
    private String coverUrl;

    /**
     * The no-argument constructor lets field initializers run, so videoId starts at -1 for
     * instances not built from a parcel.
     */
    public ArticleCover()
    {

    }

    /**
     * -1 means no id has been extracted yet. It is parceled with the stripped HTML.
     */
    private int videoId = -1;

    // Parses the first embedded video id and strips its player block from the HTML
    public int extractFirstVideoIdFromContent()
    {
        // A cached id means the player block is already gone from mContentHtml, so returning early
        // prevents a second cut from removing other markup.
        if (videoId != -1) return videoId;
        try {
            int indexOfCode = mContentHtml.indexOf("video?code=");
            // The code runs from just after "video?code=" up to the next "\"><img ". For example,
            // ...video?code=4821"><img ... gives "4821", which parses to 4821.
            String codeStr = mContentHtml.substring(indexOfCode + "video?code=".length(), mContentHtml.indexOf("\"><img ", indexOfCode + "video?code=".length()));
            int parsedVideoId = Integer.parseInt(codeStr);

            StringBuffer contentBuffer = new StringBuffer(mContentHtml);

            int indexOfBlockStart = mContentHtml.indexOf("<div class=\"player-contenu\">");
            // Adding 6, the length of "</div>", puts the end just past the first closing tag after
            // the block start. The next line repeats this, so the cut runs through the second
            // closing tag.
            int indexOfBlockEnd = mContentHtml.indexOf("</div>", indexOfBlockStart)+ 6;
            indexOfBlockEnd = mContentHtml.indexOf("</div>", indexOfBlockEnd)+ 6;

            // mContentHtml is reassigned only after every index is found, so a throw anywhere
            // above leaves both the HTML and the cache unchanged.
            mContentHtml = contentBuffer.replace(indexOfBlockStart, indexOfBlockEnd, "").toString();
            videoId = parsedVideoId;
            return videoId;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }


    /**
     * Returns every start index of pattern in contenu, ignoring case through the default-locale
     * toLowerCase. Stepping by one finds overlapping hits: ("Aaa", "aa") gives [0, 1]. An empty
     * pattern matches at each index from 0 to the length, so "ab" gives [0, 1, 2].
     */
    public List<Integer> findWord(String contenu, String pattern) {

        final List<Integer> allIndexOf = new ArrayList<>();

        contenu = contenu.toLowerCase();
        pattern = pattern.toLowerCase();
        int indexFound = 0;
        while (indexFound != -1 && indexFound <= contenu.length()) {
            indexFound = contenu.indexOf(pattern, indexFound);
            if (indexFound == -1)
                break;
            allIndexOf.add(indexFound);
            indexFound++;
        }
        return allIndexOf;
    }


    @Override
    public Content<News> getRelatedNews() {
        return mRelatedNews;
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

    public Float getMark()
    {
        return mMark;
    }

    public Integer getUsersMark()
    {
        return mUsersMark;
    }

    public Float getUsersMarkkDecimal()
    {
        return mUsersMarkkDecimal;
    }

    @Override
    public User getUser() {
        return mUser;
    }

    @Override
    public void setUser(User mUser) {
        this.mUser = mUser;
    }

    public Review getUserMark()
    {
        return mUserMark;
    }

    public void setUserMark(Review userMark)
    {
        mUserMark = userMark;
    }

    public boolean isUserMarkLoaded()
    {
        return mUserMarkLoaded;
    }

    public void setUserMarkLoaded(boolean userMarkLoaded)
    {
        mUserMarkLoaded = userMarkLoaded;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * Android rebuilds instances through this static CREATOR, which delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ArticleCover> CREATOR = new Parcelable.Creator<ArticleCover>()
    {
        @Override
        public ArticleCover createFromParcel(Parcel in)
        {
            return new ArticleCover(in);
        }

        @Override
        public ArticleCover[] newArray(int size)
        {
            return new ArticleCover[size];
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
        // Article's fields come first. The order below must match the Parcel constructor field for
        // field, or every later field is misread.
        super.writeToParcel(dest, flags);
        dest.writeString(coverUrl);
        ParcelUtil.writeObject(dest, mUpdateDate);
        dest.writeString(mContentHtml);
        dest.writeParcelable(mUser, flags);
        Content.writeContent(dest, flags, mRelatedNews);
        dest.writeString(mConclusion);
        ParcelUtil.writeFloat(dest, mMark);
        ParcelUtil.writeInteger(dest, mUsersMark);
        ParcelUtil.writeFloat(dest, mUsersMarkkDecimal);
        dest.writeParcelable(mUserMark, flags);
        // Written as an int; the constructor reads 1 back as true and anything else as false.
        dest.writeInt(mUserMarkLoaded ? 1 : 0);
        // Parceling the cached id keeps the copy from searching its already stripped HTML again.
        dest.writeInt(videoId);
    }

    /**
     * Reads in exactly the order writeToParcel writes; any change to one side must be mirrored in
     * the other.
     */
    protected ArticleCover(Parcel in)
    {
        super(in);
        coverUrl = in.readString();
        mUpdateDate = ParcelUtil.readObjectFromString(in);
        mContentHtml = in.readString();
        mUser = in.readParcelable(User.class.getClassLoader());
        mRelatedNews = Content.readContent(in, News.class);
        mConclusion = in.readString();
        mMark = ParcelUtil.readFloat(in);
        mUsersMark = ParcelUtil.readInteger(in);
        mUsersMarkkDecimal = ParcelUtil.readFloat(in);
        mUserMark = in.readParcelable(Review.class.getClassLoader());
        mUserMarkLoaded = in.readInt() == 1;
        videoId = in.readInt();
    }
}
