/*
 * Gives a page's target child a horizontal parallax shift while the page is partly on screen. It
 * moves the child against the scroll by 40% of the child's width times the page position.
 */
package app.ui.pager;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.viewpager.widget.ViewPager;

public class ParallaxPageTransformer implements ViewPager.PageTransformer {

    @IdRes
    private int targetId;

    public ParallaxPageTransformer(@IdRes int targetId) {
        this.targetId = targetId;
    }

    @Override
    public void transformPage(View page, float position) {
        View parallaxView = page.findViewById(targetId);

        // Only pages that are partly on screen are transformed
        if (parallaxView == null ||
            page.getWidth() == 0 ||
            position <= -1 ||
            position >= 1)
            return;

        // A width of 400 at position 0.5 gives a translationX of -80.
        parallaxView.setTranslationX(-(parallaxView.getWidth() * position * 0.40f));

        // Page width divided by itself, so 1 here, and both branches set scale 1.
        float factor = (float) page.getWidth() / (float) page.getWidth();

        if (position == 0) {
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            page.setScaleX(factor);
            page.setScaleY(factor);
        }
    }
}
