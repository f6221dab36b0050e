/*
 * Styles code inside a line with a monospace font and, in the draw pass only, a grey background
 * behind the glyphs. It holds no state, so its Parcel form is empty and only its type id
 * identifies it.
 */
package com.quabezo.ui.widget.span;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Code inside a line: monospace on a light grey background.
 */
public class InlineCodeSpan extends MetricAffectingSpan implements CustomParcelableSpan {
    private static final int BACKGROUND = 0xFFEEEEEE;

    public InlineCodeSpan() {
    }

    /**
     * Nothing to read, matching writeToParcel, which writes nothing.
     */
    protected InlineCodeSpan(Parcel in) {
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        updateMeasureState(tp);
        // Set only for drawing: a background colour does not change text size, so measurement
        // needs only the font.
        tp.bgColor = BACKGROUND;
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        tp.setTypeface(Typeface.MONOSPACE);
    }

    @Override
    @SpanUtils.SpanType
    public int getSpanTypeId() {
        return SpanUtils.CODE_INLINE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<InlineCodeSpan> CREATOR = new Parcelable.Creator<InlineCodeSpan>() {
        @Override
        public InlineCodeSpan createFromParcel(Parcel source) {
            return new InlineCodeSpan(source);
        }

        @Override
        public InlineCodeSpan[] newArray(int size) {
            return new InlineCodeSpan[size];
        }
    };
}
