package app.support;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/** Gives a text the colour of a colour resource. */
public final class TextColorizer {

    private TextColorizer() {
    }

    /** Null or empty text is returned as is. */
    public static CharSequence colorize(CharSequence text, Context context, @ColorRes int colorRes) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        SpannableString colored = new SpannableString(text);
        colored.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), 0, colored.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return colored;
    }
}
