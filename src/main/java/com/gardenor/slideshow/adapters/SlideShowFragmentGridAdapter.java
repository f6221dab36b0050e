/*
 * Feeds a RecyclerView grid of image cells whose count, binding and recycling are handed to
 * SlideshowFragmentInterface, plus one trailing progress cell while more pages can be loaded. Each
 * image cell stores its adapter position as a view tag and gets the shared click listener, so one
 * listener can tell which cell was tapped. The size passed to binding comes from setImageSize and
 * stays 0 until that is called.
 */
package com.gardenor.slideshow.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardenor.slideshow.R;
import com.gardenor.slideshow.interfaces.SlideshowFragmentInterface;

public class SlideShowFragmentGridAdapter extends RecyclerView.Adapter {

    private LayoutInflater mInflater;
    private SlideshowFragmentInterface mInterface;
    private View.OnClickListener mClickListener;
    private int mImageSize;

    public SlideShowFragmentGridAdapter(Context context, SlideshowFragmentInterface slideshowFragmentInterface, View.OnClickListener listener) {
        mInflater = LayoutInflater.from(context);
        mInterface = slideshowFragmentInterface;
        mClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // The progress cell is counted only when there is at least one item and the source is
        // pageable with another page; for example, 20 items with a next page give 21 cells.
        boolean hasMoreItems = false;
        int itemCount = mInterface.getItemCount();
        if (itemCount > 0) {
            if (mInterface.isPageable() && mInterface.hasNextPage()) {
                hasMoreItems = true;
            }
        }
        return itemCount + (hasMoreItems ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        int itemCount = mInterface.getItemCount();
        // The progress cell sits at index itemCount, one past the last item; every other position
        // falls back to the default view type 0.
        if (position == itemCount && mInterface.isPageable() && mInterface.hasNextPage()) {
            return R.id.gardenor_slideshow_progress_type;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != R.id.gardenor_slideshow_progress_type) {
            // Non-progress cells are cast to ImageView, so the cell layout's root must be an
            // ImageView. The position tag lets the shared click listener recover the tapped item.
            mInterface.bindGridImageView((ImageView) holder.itemView, mImageSize, position);
            holder.itemView.setTag(R.id.gardenor_slideshow_click_tag_id, position);
            holder.itemView.setOnClickListener(mClickListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == R.id.gardenor_slideshow_progress_type) {
            v = mInflater.inflate(R.layout.gardenor_slideshow_grid_progress, parent, false);
        } else {
            v = mInflater.inflate(R.layout.gardenor_slideshow_grid_cell, parent, false);
        }
        return new ViewHolder(v);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only ImageView roots are handed back for recycling, which leaves out any cell whose root
        // is not an ImageView.
        if (holder.itemView instanceof ImageView) {
            mInterface.recycleGridImageView((ImageView) holder.itemView);
        }
    }

    public void setImageSize(int size) {
        mImageSize = size;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        ViewHolder(View v) {
            super(v);
        }
    }
}
