/*
 * Represents a news article, adding an update date, an HTML body, an author and related news to
 * the fields inherited from JVContentBean. customDimens adds the article's own numbered string
 * entries on top of the parent's map. extractFirstVideoIdFromContent reads the first embedded
 * video code from the HTML, removes the player markup from the body and caches the id in videoId.
 * Parcelling writes the parent's fields first and then this class's fields, including that cached
 * id, in the order the Parcel constructor reads them.
 */
package com.quabezo.models.api.news;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.quabezo.models.api.common.Content;
import com.quabezo.models.api.common.JVContentBean;
import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.user.User;
import com.quabezo.models.interfaces.IHtmlContent;
import com.quabezo.models.interfaces.ILastUpdate;
import com.quabezo.models.interfaces.IRelatedNews;
import com.quabezo.models.interfaces.IUser;

import app.support.ParcelUtil;

import java.util.List;

import arrays.StringArrays;

import org.threeten.bp.OffsetDateTime;

public class News extends JVContentBean implements ILastUpdate, IHtmlContent, IUser, IRelatedNews {

	public static final String AUTHOR_FIELD = "author";
	public static final String NEWS_ARTIFACT = "news";

	public static final int CATEGORY_ID = 50;
	public static final int TYPE_GAME_ID = 54;
	public static final int TYPE_CULTURE_ID = 69;

	public static final int TYPE_ASTUCE_ID = 74;

	public static final Creator<News> CREATOR = new Creator<News>() {
		@Override
		public News createFromParcel(Parcel source) {
			return new News(source);
		}

		@Override
		public News[] newArray(int size) {
			return new News[size];
		}
	};
	private static final String CONTENT_HTML_FIELD = "content";
	private static final String RELATED_NEWS_FIELD = "relatedNews";
	private static final String UPDATE_DATE_FIELD = "updateDate";

	/**
	 * -1 as not set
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

	public News() {
		super();
	}

	/**
	 * Sets only inherited fields, so the HTML body stays null. extractFirstVideoIdFromContent then
	 * throws a NullPointerException on the first indexOf, catches it and returns -1.
	 */
	public News(int id,
				int category,
				int type,
				String title,
				OffsetDateTime date,
				String imageUrl,
				String link,
				List<Integer> machines,
				boolean sponso) {
		mId = id;
		mCategory = category;
		mType = type;
		mTitle = title;
		mPublishDate = date;
		mImageUrl = imageUrl;
		mLinkUrl = link;
		mMachines = machines;
		mIsSponso = sponso;
	}

	@NonNull
	@Override
	public SparseArray<String> customDimens() {
		// Starts from the parent's map, then adds or overwrites keys 14 to 17, 32 and 67. The
		// author entry passes a fallback label to User.getAlias for when no alias is available.
		SparseArray<String> dimens = super.customDimens();
		dimens.put(14, String.valueOf(getId()));
		dimens.put(15, getTitle());
		dimens.put(16, User.getAlias(getUser(), "Auteur inconnu"));
		dimens.put(17, Config.getTypeName(getType()));

		dimens.put(32, StringArrays.join("_", getMachines(), Config.MACHINE_ALIAS_CONVERTER));
		dimens.put(67, isJvTech() ? "high-tech" : "gaming");

		return dimens;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality and hashCode both use only the id, so two News objects with the same id but
		// different content count as one in sets and maps.
		if (obj instanceof News) {
			return ((News) obj).getId() == this.getId();
		}
		return false;
	}

	/**
	 * Returns the cached id once it has been set, so the HTML is scanned and cut at most once. On
	 * any failure it returns -1 and videoId stays -1, so a later call scans again.
	 */
	public int extractFirstVideoIdFromContent() {
		if (videoId != -1) {
			return videoId;
		}
		try {
			// 11 is the length of "video?code=", so the start lands on the first digit. For
			// example, "video?code=12345\"><img" yields the substring "12345" and the id 12345.
			int indexIdStart = mContentHtml.indexOf("video?code=") + 11;
			int indexIdEnd = mContentHtml.indexOf("\"><img ", indexIdStart);

			int intVideoId = Integer.parseInt(mContentHtml.substring(indexIdStart, indexIdEnd));

			StringBuffer sb = new StringBuffer(mContentHtml);

			int indexDivStart = mContentHtml.indexOf("<div class=\"player-contenu\">");

			int indexDivPlayerContenuEnd = mContentHtml.indexOf("</div>", indexDivStart);
			// Each "</div>" is 6 characters long, so the cut runs from the player-contenu div
			// start to the end of the second closing div after it, removing the player and the
			// block around it.
			int indexDiv2End = mContentHtml.indexOf("</div>", indexDivPlayerContenuEnd + 6);

			// If the player div is missing, indexDivStart is -1 and replace throws. mContentHtml
			// is then left unchanged and the catch returns -1, even though an id was parsed.
			mContentHtml = sb.replace(indexDivStart, indexDiv2End + 6, "").toString();

			videoId = intVideoId;

			return videoId;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	@Override
	public String getContentHtml() {
		return mContentHtml;
	}

	@Override
	public Content<News> getRelatedNews() {
		return mRelatedNews;
	}

	@Override
	public OffsetDateTime getUpdateDate() {
		return mUpdateDate;
	}

	@Override
	public User getUser() {
		return mUser;
	}

	@Override
	public int hashCode() {
		return Integer.valueOf(getId()).hashCode();
	}

	@Override
	public void setUser(User user) {
		mUser = user;
	}

	@NonNull
	@Override
	public String toString() {
		return super.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order after the parent's fields must match the Parcel constructor. The stripped HTML
		// and videoId are written, so a rebuilt copy does not scan again.
		super.writeToParcel(dest, flags);

		ParcelUtil.writeObject(dest, mUpdateDate);
		dest.writeString(mContentHtml);
		dest.writeParcelable(mUser, flags);
		Content.writeContent(dest, flags, mRelatedNews);
		dest.writeInt(videoId);
	}

	protected News(Parcel in) {
		super(in);
		mUpdateDate = ParcelUtil.readObjectFromString(in);
		mContentHtml = in.readString();
		mUser = in.readParcelable(User.class.getClassLoader());
		mRelatedNews = Content.readContent(in, News.class);
		videoId = in.readInt();
	}
}
