/*
 * Applies a depth effect to ViewPager pages based on each page's offset from the centre. A page
 * sliding out to the left stays in place at full size while the ImageViews inside it get a dark
 * grey tint that deepens as it leaves. A page coming in from the right loses that tint, fades in,
 * cancels the pager's own slide and grows from 0.75 to full scale. Pages beyond one width on
 * either side are hidden. The ImageViews are found once by a recursive walk of the page and cached
 * in the page's tag.
 */
package com.gardenor.slideshow.animations;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.gardenor.slideshow.R;

import java.util.ArrayList;

public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;
    private static final AccelerateInterpolator interpolator = new AccelerateInterpolator(1.2f);
    private static final int GREY_VALUE = 10;

    public DepthPageTransformer() {
    }

    private int getDimColor(float position) {
        // Position is between -1 and 0 here, so -position runs from 0 to 1, and the accelerating
        // curve keeps the tint faint early on. At position -1 the curve gives 1, so alpha is 225;
        // at 0 alpha is 0 and there is no tint.
        float grey = interpolator.getInterpolation(-position);
        int greyAlpha = (int) (225.0f * grey);
        return Color.argb(greyAlpha, GREY_VALUE, GREY_VALUE, GREY_VALUE);
    }

    /**
     * Walks the tree depth-first, descending into every nested ViewGroup and keeping only
     * ImageViews. A view that is neither yields an empty list.
     */
    ArrayList<ImageView> getAllImageViews(View view) {
        ArrayList<ImageView> imageViews = new ArrayList<>();

        if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                View root = ((ViewGroup) view).getChildAt(index);
                if (root instanceof ViewGroup) {
                    imageViews.addAll(getAllImageViews((ViewGroup) root));
                } else if (root instanceof ImageView) {
                    imageViews.add((ImageView) root);
                }
            }
        } else if (view instanceof ImageView) {
            imageViews.add((ImageView) view);
        }

        return imageViews;
    }

    @Override
    public void transformPage(View view, float position) {
        // The walk runs only on the first call for a page view. Later calls reuse the cached list,
        // so ImageViews added to the page afterwards are never tinted.
        ArrayList<ImageView> imageViews = (ArrayList<ImageView>) view.getTag(R.id.gardenor_slideshow_internal_tag_id);
        if (imageViews == null) {
            imageViews = getAllImageViews(view);
            view.setTag(R.id.gardenor_slideshow_internal_tag_id, imageViews);
        }
        int pageWidth = view.getWidth();

        if (position < -1) {
            // This page is way off-screen to the left.
            view.setAlpha(0f);

        } else if (position <= 0) {
            // Use the default slide transition when moving to the left page
            view.setAlpha(1f);

            if (imageViews != null) {
                for (ImageView iv : imageViews) {
                    iv.setColorFilter(getDimColor(position));
                }
            }

            // Pages are reused across positions, so the translation and scale set while the page
            // was on the right must be reset here.
            view.setTranslationX(0f);
            view.setScaleX(1f);
            view.setScaleY(1f);

        } else if (position <= 1) {
            // Fade the page out.
            if (imageViews != null) {
                for (ImageView iv : imageViews) {
                    iv.setColorFilter(null);
                }
            }

            // At position 0.5 the alpha is 0.5 and the translation is half a width to the left,
            // cancelling the slide. The scale is 0.75 + 0.25 × 0.5 = 0.875.
            view.setAlpha(1 - position);

            // Counteract the default slide transition
            view.setTranslationX(pageWidth * -position);

            // Scale the page down (between MIN_SCALE and 1)
            float scaleFactor = MIN_SCALE
                    + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

        } else {
            // This page is way off-screen to the right.
            view.setAlpha(0f);
        }
    }
}
