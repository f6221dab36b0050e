/*
 * A list span that draws its item number followed by a period as the list marker, with spacing
 * handled by AbstractListSpan. When parcelled, the superclass state is written first and the count
 * is appended after it.
 */
package com.quabezo.ui.widget.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;

public class OrderedListSpan extends AbstractListSpan {
    /**
     * The number printed as the marker; for example, 3 draws "3.".
     */
    private int mCount;

    public OrderedListSpan(Context context, int gapWidth, int indentWidth, int count) {
        super(context, gapWidth, indentWidth);
        mCount = count;
    }

    @Override
    protected void drawListIndicator(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                     CharSequence text, int start, int end, boolean first, Layout layout) {
        String str = Integer.toString(mCount) + ".";
        // Drawn at the margin position x on the line's baseline with the line's own paint, so it
        // takes the text's size and color.
        c.drawText(str, 0, str.length(), x, baseline, p);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass data must come first, because the Parcel constructor calls super(in)
        // before it reads the count.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.mCount);
    }

    protected OrderedListSpan(Parcel in) {
        super(in);
        this.mCount = in.readInt();
    }

    @Override
    @SpanUtils.SpanType
    public int getSpanTypeId() {
        return SpanUtils.ORDERED_LIST;
    }

    public static final Parcelable.Creator<OrderedListSpan> CREATOR = new Parcelable.Creator<OrderedListSpan>() {
        @Override
        public OrderedListSpan createFromParcel(Parcel source) {
            return new OrderedListSpan(source);
        }

        @Override
        public OrderedListSpan[] newArray(int size) {
            return new OrderedListSpan[size];
        }
    };
}
