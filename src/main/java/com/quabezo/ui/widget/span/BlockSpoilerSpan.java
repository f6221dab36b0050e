/*
 * Block variant of SpoilerSpan whose only behaviour of its own is its parcel type id and creator.
 */
package com.quabezo.ui.widget.span;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Spoiler hiding a whole block until its switch is tapped.
 */
public class BlockSpoilerSpan extends SpoilerSpan {

    public BlockSpoilerSpan(Context context) {
        super(context);
    }

    /**
     * Reads back exactly what SpoilerSpan wrote, since this class adds no fields.
     */
    protected BlockSpoilerSpan(Parcel in) {
        super(in);
    }

    @Override
    @SpanUtils.SpanType
    public int getSpanTypeId() {
        return SpanUtils.SPOILER_BLOCK;
    }

    /**
     * Rebuilds this class, not SpoilerSpan, once the SPOILER_BLOCK id has been read.
     */
    public static final Parcelable.Creator<BlockSpoilerSpan> CREATOR = new Parcelable.Creator<BlockSpoilerSpan>() {
        @Override
        public BlockSpoilerSpan createFromParcel(Parcel source) {
            return new BlockSpoilerSpan(source);
        }

        @Override
        public BlockSpoilerSpan[] newArray(int size) {
            return new BlockSpoilerSpan[size];
        }
    };
}
