package com.quabezo.ui.widget.span;

import android.os.Parcelable;

/**
 * A span that SpanUtils can write into a Parcel with its text: the type id comes first, so the
 * reader knows which span to rebuild, then the span's own fields.
 */
public interface CustomParcelableSpan extends Parcelable {
    int getSpanTypeId();
}
