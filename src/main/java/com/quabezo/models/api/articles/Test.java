/*
 * Test article built on ArticleCover's fields and parcel layout; it differs in customDimens. That
 * method puts the id and title under 18 and 19, the related game's id, title and genres under 7 to
 * 9 when a game exists, the author alias under 16, the machines under 34 and the gaming or
 * high-tech label under 67.
 */
package com.quabezo.models.api.articles;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.quabezo.models.api.config.Config;
import com.quabezo.models.api.user.User;

import arrays.StringArrays;

public class Test extends ArticleCover
{
    public Test()
    {
    }

    // Keys are analytics custom dimension indexes
    @NonNull
    @Override
    public SparseArray<String> customDimens() {
        // Article's values are kept unless a key below replaces them.
        final SparseArray<String> dimens = super.customDimens();
        dimens.put(18, String.valueOf(getId()));
        dimens.put(19, getTitle());
        if(getRelatedGame() != null) {
            dimens.put(7, String.valueOf(getRelatedGame().getId()));
            dimens.put(8, getRelatedGame().getTitle());
            dimens.put(9, StringArrays.join("_",getRelatedGame().getGenres(), Config.GENRE_CONVERTER));
        }
        dimens.put(16, User.getAlias(getUser(), "Auteur inconnu"));
        dimens.put(34, StringArrays.join("_",getMachines(), Config.MACHINE_ALIAS_CONVERTER));
        dimens.put(67, isJvTech() ?  "high-tech" : "gaming" );
        return dimens;
    }

    public static final int TYPE_ID = 56;

    public static final Parcelable.Creator<Test> CREATOR = new Parcelable.Creator<Test>()
    {
        @Override
        public Test createFromParcel(Parcel in)
        {
            return new Test(in);
        }

        @Override
        public Test[] newArray(int size)
        {
            return new Test[size];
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
        // Nothing is appended after ArticleCover's fields, so the Parcel constructor only
        // delegates as well.
        super.writeToParcel(dest, flags);
    }

    protected Test(Parcel in)
    {
        super(in);
    }
}
