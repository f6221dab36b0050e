package com.gardenor.core.carousel;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Repeats the data list without end. Page positions cover a huge range and are mapped back into
 * the data with a modulo.
 */
public abstract class EasyInfinitePagerAdapter<T> extends FragmentStatePagerAdapter implements EasyStrippedAdapter {
    private List<T> mData;

    @Deprecated
    public EasyInfinitePagerAdapter(FragmentManager fm) {
        // The old constructor defaults to BEHAVIOR_SET_USER_VISIBLE_HINT with no data.
        this(fm, BEHAVIOR_SET_USER_VISIBLE_HINT, null);
    }

    @Deprecated
    public EasyInfinitePagerAdapter(FragmentManager fm, List<T> data) {
        super(fm);
        mData = data;
    }

    /**
     * Constructor of <code>EasyInfinitePagerAdapter</code> without data.
     *
     * @param fm The fragment manager that will interact with this adapter
     * @param behavior Determines whether only the current fragment is in the RESUMED lifecycle state. Either {@link #BEHAVIOR_SET_USER_VISIBLE_HINT} or {@link #BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT}
     */
    public EasyInfinitePagerAdapter(@NonNull FragmentManager fm, int behavior) {
        this(fm, behavior, null);
    }

    /**
     * Constructor of <code>EasyInfinitePagerAdapter</code>.
     *
     * @param fm The fragment manager that will interact with this adapter
     * @param behavior Determines whether only the current fragment is in the RESUMED lifecycle state. Either {@link #BEHAVIOR_SET_USER_VISIBLE_HINT} or {@link #BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT}
     * @param data The data displayed by fragments
     */
    public EasyInfinitePagerAdapter(@NonNull FragmentManager fm, int behavior, @Nullable List<T> data) {
        super(fm, behavior);
        mData = data;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        try {
            // Only IllegalStateException is swallowed; any other exception still propagates.
            super.destroyItem(container, position, object);
        } catch (IllegalStateException e) {
            // Life time issue
        }
    }

    @Override
    public int getCount() {
        // Null or empty data gives zero pages, so getItem and the strip mapping, which divide by
        // the data size, are not called then.
        return getDataSize() == 0 ? 0 : Integer.MAX_VALUE;
    }

    /**
     * Get Data size
     *
     * @return Number of data
     */
    public int getDataSize() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager rebuild every page after setData, so existing pages pick
        // up the new list.
        return POSITION_NONE;
    }

    @Override
    @NonNull
    public Fragment getItem(int pagePosition) {
        // With 3 items, page 7 maps to data position 1 (7 % 3).
        int dataPosition = pagePosition % getDataSize();
        return getItem(mData.get(dataPosition), dataPosition);
    }

    /**
     * Called to instantiate the fragment for the given page.
     *
     * @param data The data for this item
     * @param dataPosition The position that should be in data range
     * @return Fragment for this indices
     */
    protected abstract Fragment getItem(T data, int dataPosition);

    @Override
    public int getStripCount() {
        // The strip shows one entry per data item, not one per page.
        return getDataSize();
    }

    /**
     * Set data
     *
     * @param data the data to set
     */
    public void setData(@Nullable List<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int transformPagePositionForStrip(int pagePosition) {
        // Same mapping as getItem: page 10 with 4 items gives strip index 2. Empty data maps
        // to 0.
        int dataSize = getDataSize();
        return dataSize == 0 ? 0 : pagePosition % dataSize;
    }
}
