/*
 * Marks a code block in both measuring and drawing. Every line gets a monospace font, a fixed
 * leading margin and a filled grey rectangle from the margin edge to the layout's right edge. Only
 * the margin is parcelled; the colour and font are constants.
 */
package com.quabezo.ui.widget.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.style.LeadingMarginSpan;
import android.text.style.MetricAffectingSpan;

/**
 * A block of code: monospace text, indented, on a light grey band.
 */
public class CodeBlockSpan extends MetricAffectingSpan implements LeadingMarginSpan, CustomParcelableSpan {
    /**
     * Opaque light grey, in ARGB.
     */
    private static final int BACKGROUND = 0xFFEEEEEE;
    private final int mMargin;

    public CodeBlockSpan(int margin) {
        mMargin = margin;
    }

    protected CodeBlockSpan(Parcel in) {
        mMargin = in.readInt();
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // Drawing uses the same font as measuring, so characters land where the line widths were
        // computed.
        updateMeasureState(tp);
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        // Replaces whatever typeface the paint held, not only its family.
        tp.setTypeface(Typeface.MONOSPACE);
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // The same margin applies to every line of the block, first or not.
        return mMargin;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        // The Paint is shared with the text drawing, so its style and colour are saved here and
        // restored below. Without that, the line's text would come out in the band's grey.
        final Paint.Style style = p.getStyle();
        final int color = p.getColor();
        p.setStyle(Paint.Style.FILL);
        p.setColor(BACKGROUND);
        // Layout draws leading margins before the line's text, so the band lies under the text and
        // covers the line's full height.
        c.drawRect(x, top, layout.getWidth(), bottom, p);
        p.setStyle(style);
        p.setColor(color);
    }

    @Override
    @SpanUtils.SpanType
    public int getSpanTypeId() {
        return SpanUtils.CODE_BLOCK;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only field parcelled, read back by the Parcel constructor.
        dest.writeInt(mMargin);
    }

    public static final Parcelable.Creator<CodeBlockSpan> CREATOR = new Parcelable.Creator<CodeBlockSpan>() {
        @Override
        public CodeBlockSpan createFromParcel(Parcel source) {
            return new CodeBlockSpan(source);
        }

        @Override
        public CodeBlockSpan[] newArray(int size) {
            return new CodeBlockSpan[size];
        }
    };
}
