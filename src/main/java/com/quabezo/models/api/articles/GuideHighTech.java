/*
 * High-tech guide article that keeps ArticleCover's fields and parcel layout and changes the
 * analytics map. customDimens sets the id, title, author alias and the gaming or high-tech label,
 * with no related-game or machine keys.
 */
package com.quabezo.models.api.articles;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.quabezo.models.api.user.User;

public class GuideHighTech extends ArticleCover
{
    // No fields of its own

    public static final Parcelable.Creator<GuideHighTech> CREATOR = new Parcelable.Creator<GuideHighTech>()
    {
        @Override
        public GuideHighTech createFromParcel(Parcel in)
        {
            return new GuideHighTech(in);
        }

        @Override
        public GuideHighTech[] newArray(int size)
        {
            return new GuideHighTech[size];
        }
    };

    public GuideHighTech()
    {
    }

    // Keys are analytics custom dimension indexes
    @NonNull
    @Override
    public SparseArray<String> customDimens() {
        final SparseArray<String> dimens = super.customDimens();
        // Keys 18 and 19 hold the id and title, as in Test and TestHighTech.
        dimens.put(18, String.valueOf(getId()));
        dimens.put(19, getTitle());
        dimens.put(16, User.getAlias(getUser(), "Auteur inconnu"));
        dimens.put(67, isJvTech() ?  "high-tech" : "gaming" );
        return dimens;
    }

    public static final int TYPE_ID = 77;

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Nothing is appended, so the Parcel constructor reads exactly what ArticleCover wrote.
        super.writeToParcel(dest, flags);
    }

    protected GuideHighTech(Parcel in)
    {
        super(in);
    }
}
