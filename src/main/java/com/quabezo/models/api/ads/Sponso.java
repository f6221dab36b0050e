/*
 * Describes one native sponsored item as parsed by Gson: its campaign window, its linked content
 * and its ad type, all made Parcelable. mapToNews turns the content part into a News. Parceling
 * writes the fields in a fixed order, with the date and the machine list going through ParcelUtil
 * helpers and the two booleans going last as single bytes, and the Parcel constructor reads them
 * back in that same order.
 */
package com.quabezo.models.api.ads;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.quabezo.models.api.news.News;

import app.support.ParcelUtil;

import java.util.List;

import org.threeten.bp.OffsetDateTime;

public class Sponso implements Parcelable {

    @SerializedName("isSponsored") public boolean isSponsored;
    @SerializedName("isVideo") public boolean isVideo;
    @SerializedName("nativeAdId") public int mNativeAdId;
    @SerializedName("dateStart") public String dateStart;
    @SerializedName("dateEnd") public String dateEnd;
    @SerializedName("title") public String title;
    @SerializedName("contentId") public int contentId;
    @SerializedName("contentTypeId") public int contentTypeId;
    @SerializedName("contentPublishDate") public OffsetDateTime contentPublishDate;
    @SerializedName("contentMachines") public List<Integer> contentMachines;
    @SerializedName("imageUrl") public String imageUrl;
    @SerializedName("url") public String url;
    @SerializedName("nativeAdTypeName") public String nativeAdTypeName;
    @SerializedName("nativeAdTypeId") public int nativeAdTypeId;
    @SerializedName("nativeAdTypeUniverse") public String nativeAdTypeUniverse;

    /**
     * Builds the News from the fields of the passed-in sponso, not from this instance. It fixes
     * the category to News.CATEGORY_ID and passes isSponsored through, and it drops dateStart,
     * dateEnd, the ad id and the ad type fields.
     */
    public News mapToNews(Sponso sponso) {
        return new News(sponso.contentId, News.CATEGORY_ID, sponso.contentTypeId, sponso.title,
                sponso.contentPublishDate, sponso.imageUrl, sponso.url, sponso.contentMachines, sponso.isSponsored);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Sponso> CREATOR = new Creator<Sponso>() {
        @Override
        public Sponso createFromParcel(Parcel in) {
            return new Sponso(in);
        }

        @Override
        public Sponso[] newArray(int size) {
            return new Sponso[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mNativeAdId);
        dest.writeString(dateStart);
        dest.writeString(dateEnd);
        dest.writeString(title);
        dest.writeInt(contentId);
        dest.writeInt(contentTypeId);
        // The date and the list go through ParcelUtil helpers, so the constructor must call the
        // matching read helpers at the same position.
        ParcelUtil.writeObject(dest, contentPublishDate);
        ParcelUtil.writeIntegerList(dest, contentMachines);
        dest.writeString(imageUrl);
        dest.writeString(url);
        dest.writeString(nativeAdTypeName);
        dest.writeInt(nativeAdTypeId);
        dest.writeString(nativeAdTypeUniverse);
        // Booleans go last as one byte each, 1 for true and 0 for false.
        dest.writeByte((byte) (isSponsored ? 1 : 0));
        dest.writeByte((byte) (isVideo ? 1 : 0));
    }

    protected Sponso(Parcel in) {
        mNativeAdId = in.readInt();
        dateStart = in.readString();
        dateEnd = in.readString();
        title = in.readString();
        contentId = in.readInt();
        contentTypeId = in.readInt();
        contentPublishDate = ParcelUtil.readObjectFromString(in);
        contentMachines = ParcelUtil.readIntegerList(in);
        imageUrl = in.readString();
        url = in.readString();
        nativeAdTypeName = in.readString();
        nativeAdTypeId = in.readInt();
        nativeAdTypeUniverse = in.readString();
        // Any non-zero byte reads back as true.
        isSponsored = in.readByte() != 0;
        isVideo = in.readByte() != 0;
    }
}
