/*
 * Full-screen activity that shows an EasyImmersiveAd as a horizontal pager of panels, each backed
 * by an EasyVerticalPagerFragment, under a loader overlay that fades out after two seconds. The ad
 * and a helper class name arrive through the Intent built by getIntent, and the helper name is
 * passed on to every page fragment. Horizontal page changes update the arrows and are forwarded to
 * the vertical fragments, and onVerticalIndexChanged locks paging and hides the controls on a
 * panel's last item. One close event with the viewing time is sent, on finish or destroy,
 * whichever comes first.
 */
package com.gardenor.core.ads.immersive.activities;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.gardenor.core.R;
import com.gardenor.core.ads.immersive.fragments.EasyVerticalPagerFragment;
import com.gardenor.core.ads.immersive.model.EasyImmersiveAd;
import com.gardenor.core.ads.immersive.model.Loader;
import com.gardenor.core.ads.immersive.model.Panel;
import com.gardenor.core.ads.immersive.model.Skin;
import com.gardenor.core.ads.immersive.utils.EasyImmersiveFragmentCreator;
import com.gardenor.core.ads.immersive.utils.EasyImmersiveManager;
import com.gardenor.core.ads.immersive.widgets.EasyImmersiveViewPager;
import com.gardenor.core.base.activities.EasyBaseActivity;
import com.gardenor.util.view.TextViewUtil;
import com.gardenor.util.view.ViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EasyImmersiveActivity extends EasyBaseActivity {

    private static final String AD = "ad";
    private static final String HELPER_CLASS = "helperClass";

    /**
     * Only the helper's class name is stored, because a Class object is not an extra. onCreate
     * reads the ad back with getParcelableExtra and finishes when it is missing.
     */
    public static Intent getIntent(Context context, EasyImmersiveAd ad, @NonNull Class<? extends EasyImmersiveFragmentCreator> helperClass) {
        Intent intent = new Intent(context, EasyImmersiveActivity.class);
        intent.putExtra(AD, ad);
        intent.putExtra(HELPER_CLASS, helperClass.getName());
        return intent;
    }

    // Loader
    private static final int LOADER_DURATION = 2000;

    // Views
    private EasyImmersiveViewPager mViewPager;
    private ImageView mLeftButton;
    private ImageView mRightButton;
    private TextView mCloseButton;

    // Datas
    private EasyImmersiveAd mAd;
    private EasyImmersiveManager mImmersiveManager;
    /**
     * Start of viewing. It is cleared after the first close event, so sendCloseEvent reports only
     * once.
     */
    private Long mStartTimestamp;
    /**
     * Holds the arrow pulse animators so that onDestroy can cancel these infinite animations.
     */
    private final List<ObjectAnimator> mAlphaAnimations = new ArrayList<>();

    @Override
    protected boolean enableSharedElementTransition() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.easy_activity_immersive);
        mImmersiveManager = EasyImmersiveManager.get(this);
        mStartTimestamp = System.currentTimeMillis();
        mAd = getIntent().getParcelableExtra(AD);
        // mStartTimestamp is already set here, so the finish below reaches sendCloseEvent. A null
        // ad sends nothing, but an ad with no panel list still sends a close event.
        if (mAd == null || mAd.getPanels() == null) {
            finish();
            return;
        }

        // The skin supplies the text and background colours for every view below and is used
        // without a null check.
        Skin skin = mAd.getSkin();
        @ColorInt int textColor = skin.getTextColor();

        setupLoader(skin);
        mImmersiveManager.ga().screen("loading")
                .customDimens(mImmersiveManager.getCustomDimens(mAd.getId()))
                .tag();

        mCloseButton = findViewById(R.id.easy_close_button);
        if (mCloseButton != null) {
            setupCloseButton(textColor);
            mCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        mLeftButton = findViewById(R.id.easy_left_button);
        if (mLeftButton != null) {
            // mutate keeps the colour filter from reaching other users of the same drawable, and
            // MULTIPLY tints the arrow with the skin's text colour.
            mLeftButton.getDrawable().mutate().setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
            mLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
                }
            });
            animateAlpha(mLeftButton);
        }

        mRightButton = findViewById(R.id.easy_right_button);
        if (mRightButton != null) {
            mRightButton.getDrawable().mutate().setColorFilter(textColor, PorterDuff.Mode.MULTIPLY);
            mRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
                }
            });
            animateAlpha(mRightButton);
        }

        // The pager is looked up after both arrows, because onHorizontalIndexChanged, called
        // below, reads mLeftButton and mRightButton without null checks.
        mViewPager = findViewById(R.id.easy_view_pager);
        if (mViewPager != null) {
            mViewPager.setBackgroundColor(skin.getBackgroundColor());
            mViewPager.setAdapter(new Adapter());
            mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    onHorizontalIndexChanged();
                }
            });

            // Called once directly because the listener does not fire for the initial page, so
            // otherwise the arrows would not match the first panel.
            onHorizontalIndexChanged();
        }
    }

    /**
     * Change the alpha of the left and right button.
     *
     * @param button The button to change the alpha
     */
    private void animateAlpha(ImageView button) {
        // Pulses between full and 30% opacity, 700 ms each way, until the activity is destroyed.
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(button, "alpha", 1f, 0.3f);
        alphaAnimation.setDuration(700);
        alphaAnimation.setRepeatCount(ObjectAnimator.INFINITE);
        alphaAnimation.setRepeatMode(ObjectAnimator.REVERSE);
        mAlphaAnimations.add(alphaAnimation);
        alphaAnimation.start();
    }

    /**
     * Fills the loader overlay from the ad's Loader. It sets a background colour and an optional
     * centre-cropped background image, sizes the centre image to the manager's target size when
     * one is known, then fades the whole overlay out.
     */
    private void setupLoader(Skin skin) {
        Loader loader = mAd.getLoader();
        RequestOptions options;

        ViewGroup loaderView = findViewById(R.id.easy_loader);
        ImageView backgroundLoader = findViewById(R.id.easy_loader_bg);
        ImageView imageView = findViewById(R.id.easy_loader_image);

        if (backgroundLoader != null) {
            backgroundLoader.setBackgroundColor(skin.getBackgroundColor());
            if (loader.getBackground() != null) {
                File f = mImmersiveManager.getDownloadedFile(loader.getBackground());
                // Images come from files the manager has already downloaded, so Glide's disk cache
                // is bypassed.
                options = new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.NONE);
                Glide.with(this).asBitmap().load(f).apply(options).into(backgroundLoader);
            }
        }

        if (imageView != null && loader.getImage() != null) {
            String imageUrl = loader.getImage();
            // A null size keeps the image view's layout dimensions from the XML.
            Point size = mImmersiveManager.getDownloadedImageTargetSize(imageUrl);
            if (size != null) {
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                params.width = size.x;
                params.height = size.y;
                imageView.setLayoutParams(params);
            }

            options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE);
            Glide.with(this).asDrawable().load(mImmersiveManager.getDownloadedFile(imageUrl)).apply(options).into(imageView);
        }

        if (loaderView != null) {
            // Only the alpha goes to 0, starting after LOADER_DURATION (2000 ms) and lasting the
            // platform's medium animation time; the overlay stays in the view tree.
            ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(loaderView, "alpha", 0f);
            alphaAnimation.setStartDelay(LOADER_DURATION);
            alphaAnimation.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
            alphaAnimation.start();
        }
    }

    /**
     * Builds a pill-shaped background: a stroke in the text colour, a fill in the text colour with
     * a resource-defined alpha, and a corner radius of half the height.
     */
    private void setupCloseButton(@ColorInt int textColor) {
        GradientDrawable d = new GradientDrawable();

        d.setStroke(getResources().getDimensionPixelSize(R.dimen.easy_close_button_stroke_width), textColor);
        d.setColor(ColorUtils.setAlphaComponent(textColor, getResources().getInteger(R.integer.easy_close_button_alpha_value)));

        // Height is the measured text height plus padding on top and bottom. For example, 40 px of
        // text with 12 px padding gives 64 px and a 32 px radius, so the ends are fully round.
        int height = TextViewUtil.measureTextHeight(mCloseButton, Integer.MAX_VALUE) + getResources().getDimensionPixelOffset(R.dimen.easy_close_button_top_bottom_padding) * 2;

        d.setCornerRadius(height / 2f);

        mCloseButton.setBackground(d);
        mCloseButton.setTextColor(textColor);

        // The height is set explicitly so the drawn button matches the height the corner radius
        // was computed from.
        ViewUtil.setHeight(mCloseButton, height);
    }

    /**
     * Returns -1 when the layout has no pager.
     */
    public int getCurrentHorizontalPosition() {
        return mViewPager == null ? -1 : mViewPager.getCurrentItem();
    }

    @Override
    public void finish() {
        // Sent before super.finish. The later onDestroy call then finds mStartTimestamp null and
        // sends nothing more.
        sendCloseEvent();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Covers destruction that did not pass through finish.
        sendCloseEvent();
        for (ObjectAnimator animation : mAlphaAnimations) {
            animation.cancel();
        }
        mAlphaAnimations.clear();
        super.onDestroy();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // When the UI is hidden, for example because the app goes to the background, the ad is
        // closed instead of being kept for the user's return.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            finish();
        }
    }

    /**
     * Being synchronized and clearing mStartTimestamp make the event fire at most once. The
     * duration is whole seconds, truncated by integer division before the float cast, so 4999 ms
     * reports 4.
     */
    private synchronized void sendCloseEvent() {
        if (mStartTimestamp != null) {
            long duration = System.currentTimeMillis() - mStartTimestamp;
            if (mAd != null) {
                mImmersiveManager.ga().event("close", mAd.getName())
                        .label(Integer.toString(mAd.getId()))
                        .customDimens(mImmersiveManager.getCustomDimens(mAd.getId()))
                        .metrics(1, (float) (duration / 1000L))
                        .tag();
            }
        }
        mStartTimestamp = null;
    }

    private void onHorizontalIndexChanged() {
        // The left arrow shows except on the first panel and the right arrow except on the last.
        // With 3 panels, index 0 shows only the right arrow, index 1 shows both, and index 2 shows
        // only the left.
        int currentItem = mViewPager.getCurrentItem();
        mLeftButton.setVisibility(currentItem > 0 ? View.VISIBLE : View.GONE);
        mRightButton.setVisibility(currentItem < (mAd.getPanels().size() - 1) ? View.VISIBLE : View.GONE);
        // Every EasyVerticalPagerFragment held by the fragment manager is notified, not only the
        // visible page's.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof EasyVerticalPagerFragment) {
                    ((EasyVerticalPagerFragment) fragment).onHorizontalIndexChanged();
                }
            }
        }
    }

    /**
     * When onLastItem is true, horizontal paging is locked and the close button and both arrows
     * are hidden. Otherwise the close button is shown and the arrows follow the same edge rules as
     * onHorizontalIndexChanged.
     */
    public void onVerticalIndexChanged(boolean onLastItem) {
        mViewPager.setPagingLocked(onLastItem);
        int currentItem = mViewPager.getCurrentItem();
        mCloseButton.setVisibility(onLastItem ? View.GONE : View.VISIBLE);
        mLeftButton.setVisibility(!onLastItem && currentItem != 0 ? View.VISIBLE : View.GONE);
        mRightButton.setVisibility(!onLastItem && currentItem != (mAd.getPanels().size() - 1) ? View.VISIBLE : View.GONE);
    }

    /**
     * Supplies one EasyVerticalPagerFragment per panel. FragmentStatePagerAdapter may destroy and
     * re-create pages, so getItem builds each one from the ad and the launching Intent's helper
     * class name.
     */
    private class Adapter extends FragmentStatePagerAdapter {

        public Adapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public int getCount() {
            return mAd.getPanels().size();
        }

        @Override
        public Fragment getItem(int position) {
            Panel panel = mAd.getPanels().get(position);
            return EasyVerticalPagerFragment.newInstance(mAd.getId(), mAd.getSkin(), panel, getIntent().getStringExtra(HELPER_CLASS));
        }
    }
}
