/*
 * Makes a run of text a heading by scaling its size and forcing bold in both the measure and draw
 * passes, so line heights grow with the text. The factor is the only parcelled field.
 */
package com.quabezo.ui.widget.span;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * A title inside a text: bold, scaled by its size factor (e.g. 1.5 for a top title).
 */
public class HeaderSpan extends MetricAffectingSpan implements CustomParcelableSpan {
    private final float mSizeFactor;

    public HeaderSpan(float sizeFactor) {
        mSizeFactor = sizeFactor;
    }

    protected HeaderSpan(Parcel in) {
        // Reads the single float that writeToParcel writes.
        mSizeFactor = in.readFloat();
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        updateMeasureState(tp);
    }

    @Override
    public void updateMeasureState(TextPaint tp) {
        // Scales the size the paint already has; for example, 16 px with factor 1.5 gives 24 px.
        tp.setTextSize(tp.getTextSize() * mSizeFactor);
        // Keeps the paint's family and adds bold; a null typeface yields the default family in
        // bold.
        tp.setTypeface(Typeface.create(tp.getTypeface(), Typeface.BOLD));
    }

    @Override
    @SpanUtils.SpanType
    public int getSpanTypeId() {
        return SpanUtils.HEADER;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(mSizeFactor);
    }

    public static final Parcelable.Creator<HeaderSpan> CREATOR = new Parcelable.Creator<HeaderSpan>() {
        @Override
        public HeaderSpan createFromParcel(Parcel source) {
            return new HeaderSpan(source);
        }

        @Override
        public HeaderSpan[] newArray(int size) {
            return new HeaderSpan[size];
        }
    };
}
