/*
 * Wraps a single count that Gson reads from the itemCount field and that crosses a Parcel as one
 * int, written and read at the same position.
 */
package com.quabezo.models.api.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ItemCount implements Parcelable {

    private static final String ITEM_COUNT = "itemCount";

    /**
     * When the JSON lacks itemCount, Gson leaves this at 0 because the field is primitive.
     */
    @SerializedName(ITEM_COUNT)
    private int mItemCount;

    // region Default Methods

    public ItemCount() {
    }

    protected ItemCount(Parcel in) {
        mItemCount = in.readInt();
    }

    public int getItemCount() {
        return mItemCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mItemCount);
    }

    public static final Parcelable.Creator<ItemCount> CREATOR = new Parcelable.Creator<ItemCount>() {
        @Override
        public ItemCount createFromParcel(Parcel in) {
            return new ItemCount(in);
        }

        @Override
        public ItemCount[] newArray(int size) {
            return new ItemCount[size];
        }
    };

    // endregion
}
