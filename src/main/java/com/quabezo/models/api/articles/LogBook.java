/*
 * Log book article whose fields, JSON keys and parcel layout are ArticleCover's. It declares no
 * customDimens of its own, and its parcel methods only delegate, so CREATOR rebuilds it in
 * ArticleCover's reading order.
 */
package com.quabezo.models.api.articles;

import android.os.Parcel;
import android.os.Parcelable;

public class LogBook extends ArticleCover
{
    // No fields of its own

    public static final Parcelable.Creator<LogBook> CREATOR = new Parcelable.Creator<LogBook>()
    {
        @Override
        public LogBook createFromParcel(Parcel in)
        {
            return new LogBook(in);
        }

        @Override
        public LogBook[] newArray(int size)
        {
            return new LogBook[size];
        }
    };

    public static final int TYPE_ID = 57;

    public LogBook()
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
    }

    protected LogBook(Parcel in)
    {
        super(in);
    }
}
