/*
 * Spoiler span for words inside a line. It builds through the SpoilerSpan constructors, reports
 * SpanUtils.SPOILER_INLINE as its type id, and is rebuilt from a Parcel through CREATOR.
 */
package com.quabezo.ui.widget.span;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Spoiler hiding words inside a line until its switch is tapped.
 */
public class InlineSpoilerSpan extends SpoilerSpan {

    public InlineSpoilerSpan(Context context) {
        super(context);
    }

    /**
     * CREATOR calls this to restore a span from a Parcel, and the SpoilerSpan Parcel constructor
     * reads all of the state.
     */
    protected InlineSpoilerSpan(Parcel in) {
        super(in);
    }

    @Override
    @SpanUtils.SpanType
    public int getSpanTypeId() {
        // This id is the only thing that tells this span apart from other SpoilerSpan kinds.
        return SpanUtils.SPOILER_INLINE;
    }

    public static final Parcelable.Creator<InlineSpoilerSpan> CREATOR = new Parcelable.Creator<InlineSpoilerSpan>() {
        @Override
        public InlineSpoilerSpan createFromParcel(Parcel source) {
            return new InlineSpoilerSpan(source);
        }

        @Override
        public InlineSpoilerSpan[] newArray(int size) {
            return new InlineSpoilerSpan[size];
        }
    };
}
