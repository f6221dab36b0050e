/*
 * Shows a pre-roll ad before the slideshow. After the view is created, it asks the parent
 * SlideshowFragment for a native ad on a background thread. onAdFetched parses the JSON into a
 * PreRollAdModel and then, on the main thread, loads the image, fills in the texts, reports
 * PREROLL_DISPLAYED and the interstitial target, and starts a countdown. When the countdown
 * reaches zero, the skip button appears and a second, dismiss countdown starts; when that ends,
 * the parent removes this fragment with true. Errors remove it with false. Both counters tick once
 * per second on the countdown TextView, which stopCounter uses to cancel them.
 */
package com.gardenor.slideshow.fragments;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.gardenor.slideshow.R;
import com.gardenor.slideshow.interfaces.NativeAdListener;
import com.gardenor.slideshow.models.PreRollAdModel;
import com.gardenor.slideshow.models.SlideshowEvent;

import java.util.Locale;

import org.json.JSONException;

public class PreRollFragment extends Fragment implements View.OnClickListener, NativeAdListener {

    /**
     * Both delays count one-second ticks and act as upper limits for the delays the ad model
     * supplies.
     */
    private static final int COUNTDOWN_DELAY = 20;
    private static final int DISSMIS_DELAY = 10;
    private ImageView mImageView;
    private TextView mTitle;
    private TextView mCountDownTextView;
    private View mProgress;
    private View mAdContainer;
    private Button mOpenBtn;
    private View mButtonContainer;
    private View mContentContainer;
    private int currentCountDown = COUNTDOWN_DELAY;
    /**
     * Replaced in onAdFetched before the dismiss countdown can start.
     */
    private int currentDissmiss = COUNTDOWN_DELAY;

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    private void handleRotation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mContentContainer.setPadding(0, getResources().getDimensionPixelSize(R.dimen.gardenor_slideshow_image_container_padding), 0, 0);
        } else {
            mContentContainer.setPadding(0, 0, 0, 0);
        }
        if (!getResources().getBoolean(R.bool.slideshow_is_tablet)) {
            RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) mButtonContainer.getLayoutParams());
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.addRule(RelativeLayout.RIGHT_OF, R.id.gardenor_slideshow_content_container);
            } else {
                params.removeRule(RelativeLayout.RIGHT_OF);
            }
        } else {
            RelativeLayout.LayoutParams paramsTitle = ((RelativeLayout.LayoutParams) mContentContainer.getLayoutParams());
            RelativeLayout.LayoutParams paramsButton = ((RelativeLayout.LayoutParams) mImageView.getLayoutParams());
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                paramsTitle.removeRule(RelativeLayout.ABOVE);
                paramsButton.addRule(RelativeLayout.BELOW, R.id.gardenor_slideshow_content_container);
            } else {
                paramsButton.removeRule(RelativeLayout.BELOW);
                paramsTitle.addRule(RelativeLayout.ABOVE, R.id.gardenor_slideshow_preroll_image);
            }
        }
    }

    private void requestAd() {
        // The request runs off the main thread, so the listener callbacks below post their UI work
        // to the main looper.
        new Thread(() -> getParentSlideshowFragment().requestNativeAd( PreRollFragment.this)).start();
    }

    public SlideshowFragment getParentSlideshowFragment() {
        return (SlideshowFragment) getParentFragment();
    }

    Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Clearing any pending copy first keeps a single tick queued even if this runs twice.
            // Starting at 5, the text shows 4, 3, 2, 1 and 0 over five seconds. The button appears
            // on the sixth tick, and the dismiss countdown starts one second later.
            mCountDownTextView.removeCallbacks(this);
            if (currentCountDown > 0) {
                mCountDownTextView.setText(String.valueOf(currentCountDown - 1));
                currentCountDown -= 1;
                mCountDownTextView.postDelayed(this, 1000);
            } else {
                mOpenBtn.setVisibility(View.VISIBLE);
                mCountDownTextView.setVisibility(View.INVISIBLE);
                mCountDownTextView.postDelayed(dismissRunnable, 1000);
            }
        }
    };


    Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            mCountDownTextView.removeCallbacks(this);
            // With currentDissmiss at 10, it takes ten ticks to reach 0 and one more to remove the
            // fragment, about 11 seconds after the button appeared.
            if (currentDissmiss > 0) {
                currentDissmiss -= 1;
                mCountDownTextView.postDelayed(this, 1000);
            } else {
                getParentSlideshowFragment().removePreRollFragment( PreRollFragment.this, true);
            }
        }
    };


    @Override
    public void onAdError() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // The post can run after the fragment is detached, when the views and parent are no
            // longer usable.
            if (isAdded()) {
                mProgress.setVisibility(View.GONE);
                getParentSlideshowFragment().removePreRollFragment( PreRollFragment.this,false);
                getParentSlideshowFragment().setCurrentInterstitialTarget("");
            }
        });
    }

    @Override
    public void onAdFetched(String ad) {
        try {
            // A null or empty ad, or a fragment that is no longer added, is treated as an error.
            if (ad != null && !ad.isEmpty() && isAdded()) {
                // A malformed payload makes this throw JSONException, which is caught below and
                // routed to onAdError.
                final PreRollAdModel model = new PreRollAdModel(ad);
                // The model is kept on the image so that onClick can hand it to the parent when
                // the image is tapped.
                mImageView.setTag(R.id.gardenor_slideshow_model_tag_id, model);
                new Handler(Looper.getMainLooper()).post(() -> {
                    Log.d("PreRollFragment", "mImageView.post");
                    Glide.with(PreRollFragment.this)
                            .asBitmap()
                            .load(model.getImage())
                            .into(new BitmapImageViewTarget(mImageView) {
                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    // A failed image load removes the pre-roll with false, the
                                    // same as an ad error.
                                    getParentSlideshowFragment().removePreRollFragment(PreRollFragment.this, false);
                                }
                            });
                    mTitle.setText(model.getArticleTitle());
                    mOpenBtn.setText(model.getSkipAdButton());
                    mProgress.setVisibility(View.GONE);
                    mAdContainer.setVisibility(View.VISIBLE);
                    model.onStartDrawing();
                    getParentSlideshowFragment().onEvent(new SlideshowEvent(SlideshowEvent.EventType.PREROLL_DISPLAYED));
                    getParentSlideshowFragment().setCurrentInterstitialTarget(model.getInterTarget());
                    // A positive delay from the model is capped at 20, so 30 becomes 20 and 5
                    // stays 5. A delay of zero or less uses the default.
                    if (model.getCloseAppearanceDelay() > 0) {
                        currentCountDown = Math.min(model.getCloseAppearanceDelay(), COUNTDOWN_DELAY);
                    } else {
                        currentCountDown = COUNTDOWN_DELAY;
                    }
                    mCountDownTextView.setText(String.format(Locale.US, "%d", currentCountDown));
                    mCountDownTextView.setVisibility(View.VISIBLE);
                    mCountDownTextView.postDelayed(countDownRunnable, 1000);
                    // Set the same way, capped at DISSMIS_DELAY; it is read only after the first
                    // countdown finishes.
                    currentDissmiss = model.getAutoCloseDelay() > 0 ? Math.min(model.getAutoCloseDelay(), DISSMIS_DELAY) : DISSMIS_DELAY;
                });

            } else {
                onAdError();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onAdError();
        }
    }

    @Override
    public void onClick(View view) {
        // The button skips the ad with true, as the dismiss countdown does. A tap on the image
        // reports a click and passes the tagged model to the parent.
        if (view.getId() == R.id.gardenor_slideshow_preroll_btn) {
            getParentSlideshowFragment().removePreRollFragment( this, true);
        } else if (view.getId() == R.id.gardenor_slideshow_preroll_image) {
            PreRollAdModel model = (PreRollAdModel) view.getTag(R.id.gardenor_slideshow_model_tag_id);
            getParentSlideshowFragment().onEvent(new SlideshowEvent(SlideshowEvent.EventType.PREROLL_CLICKED));
            getParentSlideshowFragment().handleAdClick(view.getContext(), model);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gardenor_slideshow_preroll_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setting a listener makes the root clickable. Taps on it match neither branch in onClick,
        // so they are absorbed and do nothing.
        view.setOnClickListener(this);
        mCountDownTextView = (TextView) view.findViewById(R.id.gardenor_slideshow_preroll_countdown);
        mTitle = (TextView) view.findViewById(R.id.gardenor_slideshow_preroll_title);
        mOpenBtn = (Button) view.findViewById(R.id.gardenor_slideshow_preroll_btn);
        mImageView = (ImageView) view.findViewById(R.id.gardenor_slideshow_preroll_image);
        mProgress = view.findViewById(R.id.gardenor_slideshow_progress);
        mAdContainer = view.findViewById(R.id.gardenor_slideshow_container);
        mContentContainer = view.findViewById(R.id.gardenor_slideshow_content_container);
        mButtonContainer = view.findViewById(R.id.gardenor_slideshow_boutton_container);
        mCountDownTextView.setVisibility(View.INVISIBLE);
        mOpenBtn.setOnClickListener(this);
        mImageView.setOnClickListener(this);
        // Called last because the ad callbacks use the view fields bound above.
        requestAd();
    }

    public void stopCounter() {
        // Both runnables post themselves on mCountDownTextView, so removing them there stops
        // either countdown wherever it is.
        mCountDownTextView.removeCallbacks(dismissRunnable);
        mCountDownTextView.removeCallbacks(countDownRunnable);
    }
}
