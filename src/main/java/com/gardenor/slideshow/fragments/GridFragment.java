/*
 * Shows slideshow items as a RecyclerView grid inside a parent fragment, with the column count
 * taken from resources. initRecycler sets up the grid manager and padding and makes progress rows
 * span the full width. computeImageSize derives the square cell size from the screen width and
 * passes it to the adapter. Both run again on configuration changes. onViewCreated must call
 * initRecycler before building the scroll listener, because the listener takes the layout manager.
 * The scroll listener and the adapter talk to the parent through SlideshowFragmentInterface, and
 * item clicks are forwarded to the parent SlideshowFragment.
 */
package com.gardenor.slideshow.fragments;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardenor.slideshow.R;
import com.gardenor.slideshow.adapters.SlideShowFragmentGridAdapter;
import com.gardenor.slideshow.interfaces.SlideshowFragmentInterface;
import com.gardenor.slideshow.listeners.SlideShowPagingScrollListener;
import com.gardenor.util.screen.ScreenUtil;

public class GridFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PADDING_TOP = "arg_padding_top";
    private RecyclerView mRecycler;
    private SlideShowFragmentGridAdapter mAdapter;

    /**
     * The extra top padding is stored in the arguments Bundle, so the framework restores it when
     * it recreates the fragment.
     */
    public static GridFragment getInstance(int topPadding) {

        GridFragment fragment = new GridFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PADDING_TOP, topPadding);
        fragment.setArguments(args);
        return fragment;
    }

    private void computeImageSize() {
        int paddingSides = getResources().getDimensionPixelOffset(R.dimen.gardenor_slideshow_grid_padding_left_right);
        int padding = getResources().getDimensionPixelOffset(R.dimen.gardenor_slideshow_grid_item_padding);
        int nbColumns = getResources().getInteger(R.integer.gardenor_slideshow_default_column_count);
        int width = ScreenUtil.getScreenWidth(requireContext()) - paddingSides * 2;
        // With a 1080 px screen, side padding of 16, item padding of 8 and 3 columns, the width is
        // 1048 and the size is (1048 − 16) / 3 = 344. Integer division drops any remainder.
        int size = (width - (padding * (nbColumns - 1))) / nbColumns;
        // Skipped when the adapter does not exist yet; onViewCreated calls this again after
        // creating it.
        if (mAdapter != null) {
            mAdapter.setImageSize(size);
        }
    }

    /**
     * Also runs on configuration change. It reuses the layout manager, updating its column count, and
     * keeps the first visible position, and starts at 0 on the first call when no manager is set.
     */
    private void initRecycler() {
        int lastPosition = 0;
        if (mRecycler.getLayoutManager() != null) {
            lastPosition = ((GridLayoutManager) mRecycler.getLayoutManager()).findFirstVisibleItemPosition();
        }

        int defaultPaddingTopBottom = getResources().getDimensionPixelSize(R.dimen.gardenor_slideshow_grid_padding_top_bottom);
        int defaultPaddingLeftRight = getResources().getDimensionPixelSize(R.dimen.gardenor_slideshow_grid_padding_left_right);
        int topPadding = getArguments().getInt(ARG_PADDING_TOP, 0);
        // The caller's extra padding is added only to the top, so the grid can start below
        // something drawn over it.
        mRecycler.setPadding(defaultPaddingLeftRight, defaultPaddingTopBottom + topPadding, defaultPaddingLeftRight, defaultPaddingTopBottom);
        final int nbColumns = getResources().getInteger(R.integer.gardenor_slideshow_default_column_count);
        GridLayoutManager manager = (GridLayoutManager) mRecycler.getLayoutManager();
        if (manager == null) {
            manager = new GridLayoutManager(mRecycler.getContext(), nbColumns);
        } else {
            manager.setSpanCount(nbColumns);
        }
        // A new lookup is installed on each call, capturing the current column count. A progress
        // row takes all nbColumns spans, so it fills a whole row; every other item takes one span.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getItemViewType(position) == R.id.gardenor_slideshow_progress_type ? nbColumns : 1;
            }
        });
        mRecycler.setLayoutManager(manager);
        mRecycler.scrollToPosition(lastPosition);
    }

    /**
     * The clicked view's tag must hold an Integer index, and the parent must be a
     * SlideshowFragment, or the casts throw.
     */
    @Override
    public void onClick(View view) {
        ((SlideshowFragment) getParentFragment()).onGridItemClicked((int) view.getTag(R.id.gardenor_slideshow_click_tag_id));

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initRecycler();
        computeImageSize();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gardenor_slideshow_grid_fragment, container, false);
    }

    @UiThread
    public void onNewDataLoaded(int count) {
        if (mAdapter != null) {
            // Expects the adapter's count to already include the count new items. The single row
            // at the old end is reported as removed, and count rows are reported as inserted from
            // that index. For example, with 25 items after loading 10, row 15 is removed and rows
            // 15 to 24 are inserted.
            int index = mAdapter.getItemCount() - count;
            mAdapter.notifyItemRemoved(index);
            mAdapter.notifyItemRangeInserted(index, count);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecycler = view.findViewById(R.id.wbd_slideshow_recycler);
        final SlideshowFragmentInterface parent = (SlideshowFragmentInterface) getParentFragment();
        initRecycler();
        // Each item gets the padding on all four sides, so neighbouring cells end up twice the
        // padding apart.
        mRecycler.addItemDecoration(new SpacingItemDecoration(requireActivity().getResources().getDimensionPixelSize(R.dimen.gardenor_slideshow_grid_item_padding)));
        // The cast works because GridLayoutManager extends LinearLayoutManager, and it depends on
        // initRecycler having set the manager just above.
        final SlideShowPagingScrollListener scrollListener = new SlideShowPagingScrollListener(parent, (LinearLayoutManager) mRecycler.getLayoutManager());
        mRecycler.addOnScrollListener(scrollListener);
        mAdapter = new SlideShowFragmentGridAdapter(getContext(), parent, this);
        computeImageSize();
        mRecycler.setAdapter(mAdapter);
        // Posting defers checkForMore until after the adapter is attached and the current message
        // has finished.
        mRecycler.post(new Runnable() {
            @Override
            public void run() {
                scrollListener.checkForMore();
            }
        });
    }

    private static class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        int mPadding;

        public SpacingItemDecoration(int padding) {
            mPadding = padding;
        }

        @Override
        public void getItemOffsets(Rect outRect, @NonNull View view,
                                   @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

            outRect.top = mPadding;
            outRect.right = mPadding;
            outRect.bottom = mPadding;
            outRect.left = mPadding;
        }
    }
}
