/*
 * Holds an interstitial ad slot at one pager position. The ad request starts when a target is
 * known, either from the arguments in onViewCreated or from a later setTarget call. The parent
 * SlideshowFragment returns the ad view and gets this fragment as the listener. When the ad is
 * fetched, that view is added to the root container. On an error, the parent removes all ads.
 */
package com.gardenor.slideshow.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.gardenor.slideshow.R;
import com.gardenor.slideshow.interfaces.InterstitialAdListener;

public class InterstitialFragment extends PagedFragment implements InterstitialAdListener {

    private static final String ARG_POSITION = "position";
    private static final String ARG_TARGET = "target";

    private FrameLayout mMainContainer;
    private View adView;
    private String target;


    public static InterstitialFragment getInstance(int position) {
        InterstitialFragment fragment = new InterstitialFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    public static InterstitialFragment getInstance(int position, String target) {
        InterstitialFragment fragment = new InterstitialFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putString(ARG_TARGET, target);
        fragment.setArguments(args);
        return fragment;
    }

    public View getAdView() {
        // Returns the container's second child, or null while it has fewer than two children.
        return mMainContainer.getChildAt(1);
    }

    @Override
    public int getPosition() {
        // Returns -1 when the fragment was created without a position.
        return getArguments().getInt(ARG_POSITION, -1);
    }


    public String getTarget() {
        // Falls back to the argument value until setTarget has stored a target.
        return target != null ? target : getArguments().getString(ARG_TARGET);
    }

    public void launchAdQuery() {
        // Needs mMainContainer, so this must run after onViewCreated. The returned view is kept
        // until onAdFetched adds it.
        adView = getSlideshowParentFragment().requestInterstitialAd(this, getArguments().getInt(ARG_POSITION), target, mMainContainer);
    }

    @Override
    public void onAdError() {
        getSlideshowParentFragment().removeAllAds();

    }

    @Override
    public void onAdFetched() {
        // Posting runs addView on the container's thread in a later message, whichever thread
        // delivered the callback.
        mMainContainer.post(new Runnable() {
            @Override
            public void run() {
                mMainContainer.addView(adView);
            }
        });

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gardenor_slideshow_interstitial_fragment, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMainContainer = (FrameLayout) view;
        if (getArguments().containsKey(ARG_TARGET)) {
            setTarget(getArguments().getString(ARG_TARGET));
        }
    }

    public void setTarget(String target) {
        this.target = target;
        launchAdQuery();
    }

}
