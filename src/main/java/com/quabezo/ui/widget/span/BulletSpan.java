/*
 * Draws a bullet character as the list marker, taking its size and colour from the line's paint.
 * Indentation, gap and parcelling come from AbstractListSpan.
 */
package com.quabezo.ui.widget.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;

/**
 * List item whose marker is a bullet.
 */
public class BulletSpan extends AbstractListSpan {
    private static final String BULLET = "\u2022";

    public BulletSpan(Context context, int gapWidth, int indentWidth) {
        super(context, gapWidth, indentWidth);
    }

    /**
     * Nothing of its own to read: the Parcel holds only the gap and indent ints.
     */
    protected BulletSpan(Parcel in) {
        super(in);
    }

    @Override
    protected void drawListIndicator(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                     CharSequence text, int start, int end, boolean first, Layout layout) {
        // x already includes the indent, and drawing on the baseline aligns the bullet with the
        // item's first line of text.
        c.drawText(BULLET, 0, BULLET.length(), x, baseline, p);
    }

    @Override
    @SpanUtils.SpanType
    public int getSpanTypeId() {
        return SpanUtils.BULLET;
    }

    public static final Parcelable.Creator<BulletSpan> CREATOR = new Parcelable.Creator<BulletSpan>() {
        @Override
        public BulletSpan createFromParcel(Parcel source) {
            return new BulletSpan(source);
        }

        @Override
        public BulletSpan[] newArray(int size) {
            return new BulletSpan[size];
        }
    };
}
