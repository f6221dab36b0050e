/*
 * Contract a slideshow host implements so the slideshow can get its pages and their count, build
 * header, footer and grid thumbnail views, run paging, place and request ads, and receive events
 * and errors. SlideShowPagingScrollListener uses the paging methods: it reads isLoadingNextPage
 * and isPageable before calling loadNextPage.
 */
package com.gardenor.slideshow.interfaces;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.gardenor.slideshow.errors.SlideshowError;
import com.gardenor.slideshow.fragments.PagedFragment;
import com.gardenor.slideshow.models.PreRollAdModel;
import com.gardenor.slideshow.models.SlideshowEvent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface SlideshowFragmentInterface {

    /**
     * Source retention means these are plain ints at runtime; only compile-time tooling sees the
     * annotation, so nothing rejects other values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Mode {
        int GRID = 0;
        int PAGER = 1;
    }


    PagedFragment getItem(int position);

    int getItemCount();

    int getStartingBehaviour();


    int getInitialPosition();

    void onSlideshowModeSwitched(int newMode, int position);

    View getCurrentHeaderView();

    View getHeaderView(View convertView, int position);

    View getCurrentFooterView();

    View getFooterView(View convertView, int position);

    void bindGridImageView(ImageView imageView, int position, final int size);

    void recycleGridImageView(ImageView imageView);

    /* Paging */
    boolean isPageable();

    /**
     * The scroll listener calls loadNextPage only while this returns false, so an implementation
     * should return true for the whole load, or repeated scrolls will request the same page again.
     */
    boolean isLoadingNextPage();

    boolean hasNextPage();

    void loadNextPage();

    void onNewPageLoaded(int position);

    /* Ad */
    int getAdInsertionFrequency();

    /**
     * An offset to apply to ad insertion
     */
    int getAdInsertionInitialOffset();

    void handleAdClick(Context context, PreRollAdModel ad);

    View requestInterstitialAd(InterstitialAdListener listener, int index, @Nullable String id, FrameLayout frameFaisler);

    void requestNativeAd(NativeAdListener listener);

    /* Events */
    /**
     * Dispatch an event to the host
     *
     * @param callMode the event
     */
    void onEvent(SlideshowEvent callMode);

    /**
     * Forward an error to the host
     *
     * @param err the error
     */
    void onError(SlideshowError err);

}
