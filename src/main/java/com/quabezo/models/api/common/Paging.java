/*
 * Holds the paging metadata that Gson reads from the JSON keys perPage, page, itemCount,
 * totalItemCount and totalPageCount, and carries it as a Parcelable so a list can keep its
 * position. Callers move forward with getNextPage and test whether to continue with hasNextPage.
 */
package com.quabezo.models.api.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Paging implements Parcelable {

    /**
     * Nothing in this class applies this value, so a Paging built with the no-argument constructor
     * has perPage 0 until it is set.
     */
    public static final int DEFAULT_ITEMS_PER_PAGE = 20;

    public static final String FIELD_PER_PAGE = "perPage";
    public static final String FIELD_PAGE = "page";
    private static final String FIELD_ITEM_COUNT = "itemCount";
    private static final String FIELD_TOTAL_ITEM_COUNT = "totalItemCount";
    private static final String FIELD_TOTAL_PAGE_COUNT = "totalPageCount";

    @SerializedName(FIELD_ITEM_COUNT)
    private int mItemCount;

    @SerializedName(FIELD_PER_PAGE)
    private int mPerPage;

    @SerializedName(FIELD_TOTAL_PAGE_COUNT)
    private int mTotalPageCount;

    /**
     * Numéro de la page à récupérer
     */
    @SerializedName(FIELD_PAGE)
    private int mPage;

    @SerializedName(FIELD_TOTAL_ITEM_COUNT)
    private int mTotalItemCount;

    public Paging() {

    }

    public Paging(int itemCount, int page, int perPage, int totalItemCount, int totalPageCount) {
        this.mItemCount = itemCount;
        this.mPage = page;
        this.mPerPage = perPage;
        this.mTotalItemCount = totalItemCount;
        this.mTotalPageCount = totalPageCount;
    }

    public int getItemCount() {
        return mItemCount;
    }

    /**
     * Only adds one to the current page. It does not compare the result against totalPageCount or
     * consult hasNextPage.
     */
    public int getNextPage() {
        return getPage() + 1;
    }

    public int getPage() {
        return mPage;
    }

    public int getPerPage() {
        return mPerPage;
    }

    public int getTotalItemCount() {
        return mTotalItemCount;
    }

    public int getTotalPageCount() {
        return mTotalPageCount;
    }

    /**
     * Treats a full page as a sign that more may follow, without looking at the totals. With
     * perPage 20, an itemCount of 20 gives true and 13 gives false. A last page that happens to be
     * exactly full still returns true, and with both counts at 0 it also returns true.
     */
    public boolean hasNextPage() {
        return getItemCount() >= getPerPage();
    }

    public void setItemCount(int itemCount) {
        this.mItemCount = itemCount;
    }

    public void setPage(int page) {
        this.mPage = page;
    }

    public void setPerPage(int perPage) {
        this.mPerPage = perPage;
    }

    public void setTotalItemCount(int mTotalItemCount) {
        this.mTotalItemCount = mTotalItemCount;
    }

    @Override
    public String toString() {
        return "itemCount = " + mItemCount +
                ", perPage = " + mPerPage +
                ", totalPageCount = " + mTotalPageCount +
                ", page = " + mPage +
                ", totalItemCount = " + mTotalItemCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Five ints in a fixed order that the Parcel constructor reads back one for one.
        // Reordering either side silently swaps values.
        dest.writeInt(this.mItemCount);
        dest.writeInt(this.mPerPage);
        dest.writeInt(this.mTotalPageCount);
        dest.writeInt(this.mPage);
        dest.writeInt(this.mTotalItemCount);
    }

    protected Paging(Parcel in) {
        this.mItemCount = in.readInt();
        this.mPerPage = in.readInt();
        this.mTotalPageCount = in.readInt();
        this.mPage = in.readInt();
        this.mTotalItemCount = in.readInt();
    }

    public static final Parcelable.Creator<Paging> CREATOR = new Parcelable.Creator<Paging>() {
        @Override
        public Paging createFromParcel(Parcel source) {
            return new Paging(source);
        }

        @Override
        public Paging[] newArray(int size) {
            return new Paging[size];
        }
    };
}
