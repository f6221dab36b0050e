package com.quabezo.models.api.articles;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.quabezo.R;
import com.quabezo.models.api.common.JVContentBean;

/**
 * Base of the written contents (category 51): tests, previews, folders, logbooks. A mark is read
 * on a 0-20 scale and shown as one of five levels, each with its label, colour and icon.
 */
public class Article extends JVContentBean {

    private static final int[] MARK_TEXTS = {R.string.mark_level_0, R.string.mark_level_1, R.string.mark_level_2, R.string.mark_level_3, R.string.mark_level_4};
    private static final int[] MARK_COLORS = {R.color.mark_level_0, R.color.mark_level_1, R.color.mark_level_2, R.color.mark_level_3, R.color.mark_level_4};
    private static final int[] MARK_DRAWABLES = {R.drawable.mark_level_0, R.drawable.mark_level_1, R.drawable.mark_level_2, R.drawable.mark_level_3, R.drawable.mark_level_4};

    public Article() {
    }

    protected Article(Parcel in) {
        super(in);
    }

    /** 0-4 for bad, average, good, very good, excellent. */
    private static int markLevel(int mark) {
        if (mark < 5) return 0;
        if (mark < 10) return 1;
        if (mark < 14) return 2;
        if (mark < 17) return 3;
        return 4;
    }

    @StringRes
    public static int getTextResMark(int mark) {
        return MARK_TEXTS[markLevel(mark)];
    }

    @ColorRes
    public static int getColorResMark(int mark) {
        return MARK_COLORS[markLevel(mark)];
    }

    @DrawableRes
    public static int getDrawableResMark(int mark) {
        return MARK_DRAWABLES[markLevel(mark)];
    }

    public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel in) {
            return new Article(in);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };
}
