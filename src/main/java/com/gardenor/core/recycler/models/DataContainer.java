package com.gardenor.core.recycler.models;

import androidx.annotation.Nullable;

import androidx.core.util.ObjectsCompat;

/**
 * One row of a recycler list: a data item (real data, with its index in the underlying data), a
 * {@link Section} header, or an inserted element such as an ad.
 */
public class DataContainer<T> {

    @Nullable
    private T mData;
    private final int mOriginalIndex;
    private final boolean mRealData;

    /**
     * An inserted element (or a section) that is not part of the real data.
     */
    public DataContainer(@Nullable final T data) {
        this(data, -1, false);
    }

    /**
     * A real data item at the given index of the underlying data.
     */
    public DataContainer(@Nullable final T data, final int originalIndex) {
        this(data, originalIndex, true);
    }

    public DataContainer(@Nullable final T data, final int originalIndex, final boolean realData) {
        mData = data;
        mOriginalIndex = originalIndex;
        mRealData = realData;
    }

    @Nullable
    public T getData() {
        return mData;
    }

    public void setData(@Nullable final T data) {
        mData = data;
    }

    public int getOriginalIndex() {
        return mOriginalIndex;
    }

    public boolean isRealData() {
        return mRealData;
    }

    public boolean isSection() {
        return mData instanceof Section;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DataContainer)) {
            return false;
        }
        final DataContainer<?> other = (DataContainer<?>) o;
        return mOriginalIndex == other.mOriginalIndex && mRealData == other.mRealData && ObjectsCompat.equals(mData, other.mData);
    }

    @Override
    public int hashCode() {
        return ObjectsCompat.hash(mData, mOriginalIndex, mRealData);
    }

    @Override
    public String toString() {
        return "DataContainer{" + mData + ", " + mOriginalIndex + (mRealData ? "" : ", insert") + "}";
    }
}
