/*
 * Base for list-item spans. It reserves one fixed leading margin and, only on the line where the
 * span starts, hands the drawing of the marker to the subclass at an x shifted by the indent. Both
 * widths go to and from a Parcel in the same order.
 */
package com.quabezo.ui.widget.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * A list item: the text is indented by indentWidth plus gapWidth, and the item's marker, drawn by
 * drawListIndicator, sits in that margin on the item's first line.
 */
public abstract class AbstractListSpan implements LeadingMarginSpan, CustomParcelableSpan {
    protected int mGapWidth;
    protected int mIndentWidth;

    public AbstractListSpan(Context context, int gapWidth, int indentWidth) {
        mGapWidth = gapWidth;
        mIndentWidth = indentWidth;
    }

    /**
     * Must read in the order writeToParcel writes them: gap, then indent.
     */
    protected AbstractListSpan(Parcel in) {
        mGapWidth = in.readInt();
        mIndentWidth = in.readInt();
    }

    protected abstract void drawListIndicator(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                              CharSequence text, int start, int end, boolean first, Layout layout);

    @Override
    public int getLeadingMargin(boolean first) {
        // The margin is the same on every line, so wrapped lines line up with the first; an indent
        // of 20 and a gap of 10 give 30 pixels.
        return mIndentWidth + mGapWidth;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        // Only the line where this span starts gets a marker, so an item that wraps over three
        // lines shows one marker.
        if (text instanceof Spanned && ((Spanned) text).getSpanStart(this) == start) {
            // dir is 1 for left-to-right and -1 for right-to-left, so the marker moves inward from
            // the margin edge by the indent; with x 0, dir 1 and indent 20 it is drawn at 20.
            drawListIndicator(c, p, x + dir * mIndentWidth, dir, top, baseline, bottom, text, start, end, first, layout);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mGapWidth);
        dest.writeInt(mIndentWidth);
    }
}
