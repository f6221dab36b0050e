/*
 * Marks a quoted paragraph. It indents every line by a fixed leading margin, draws a vertical bar
 * inside that margin, and colors the text grey. While hidden by a spoiler, the bar is painted
 * transparent, but the text color is still applied. The sizes and color are resolved to pixels and
 * an int color at construction, so the Parcel carries the final values and needs no context.
 */
package com.quabezo.ui.widget.span;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.LeadingMarginSpan;
import android.text.style.UpdateAppearance;

import androidx.core.content.ContextCompat;

import com.quabezo.R;

public class QuoteSpan extends CharacterStyle implements LeadingMarginSpan, UpdateAppearance,
        CustomParcelableSpan,
        Spoilable {

    /**
     * The gap before the bar, in pixels; the bar width and the gap between the bar and the text
     * follow.
     */
    private int mQuoteLeftMarginWidth;
    private int mQuoteBorderWidth;
    private int mQuoteTextLeftMargin;
    private int mColor;
    private boolean mHidden;

    public QuoteSpan(Context context) {
        Resources resources = context.getResources();

        mQuoteLeftMarginWidth = resources.getDimensionPixelOffset(R.dimen.quote_left_margin_width);
        mQuoteBorderWidth = resources.getDimensionPixelSize(R.dimen.quote_border_width);
        mQuoteTextLeftMargin = resources.getDimensionPixelOffset(R.dimen.quote_text_left_margin_width);
        mColor = ContextCompat.getColor(context, R.color.grey_8b);
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
                                  int top, int baseline, int bottom,
                                  CharSequence text, int start, int end,
                                  boolean first, Layout layout) {
        // The paint is shared with text drawing, so its style and color are saved here and
        // restored after the bar is drawn.
        Paint.Style style = p.getStyle();
        int color = p.getColor();

        p.setStyle(Paint.Style.FILL);

        if (mHidden) {
            p.setColor(Color.TRANSPARENT);
        } else {
            p.setColor(mColor);
        }

        // dir is 1 for left-to-right and -1 for right-to-left, so the bar extends away from x.
        // Example: x 0, dir 1, margin 16, border 4 gives a rectangle from 16 to 20.
        c.drawRect(x + dir * mQuoteLeftMarginWidth,
                top,
                x + dir * mQuoteLeftMarginWidth + dir * mQuoteBorderWidth,
                bottom, p);

        p.setColor(color);
        p.setStyle(style);
    }

    @Override
    public int getLeadingMargin(boolean first) {
        // The same indent applies to first and later lines; for example, 16 + 4 + 12 gives 32
        // pixels.
        return mQuoteLeftMarginWidth + mQuoteBorderWidth + mQuoteTextLeftMargin;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Applied whether or not the span is hidden.
        ds.setColor(mColor);
    }

    @Override
    public int getSpanTypeId() {
        return SpanUtils.QUOTE;
    }

    @Override
    public void setHiddenBySpoiler(boolean hidden) {
        mHidden = hidden;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mQuoteLeftMarginWidth);
        dest.writeInt(this.mQuoteBorderWidth);
        dest.writeInt(this.mQuoteTextLeftMargin);
        dest.writeInt(this.mColor);
        dest.writeInt(this.mHidden ? 1 : 0);
    }

    protected QuoteSpan(Parcel in) {
        this.mQuoteLeftMarginWidth = in.readInt();
        this.mQuoteBorderWidth = in.readInt();
        this.mQuoteTextLeftMargin = in.readInt();
        this.mColor = in.readInt();
        this.mHidden = in.readInt() == 1;
    }

    public static final Parcelable.Creator<QuoteSpan> CREATOR = new Parcelable.Creator<QuoteSpan>() {
        @Override
        public QuoteSpan createFromParcel(Parcel source) {
            return new QuoteSpan(source);
        }

        @Override
        public QuoteSpan[] newArray(int size) {
            return new QuoteSpan[size];
        }
    };
}
