/*
 * Runs short view animations: fades over the platform's medium animation time, a slide down, and a
 * reveal that starts just before the next draw. The fades use view Animations, which change only
 * how the view is drawn, while the slide and reveal use property animators that change the view's
 * translation and scale.
 */
package app.util;

import android.animation.Animator;
import android.graphics.Point;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.appcompat.widget.Toolbar;

public final class ViewAnimations {

    public static void fadeIn(View view) {
        fadeInWithListener(view, null);
    }

    /**
     * fillAfter keeps the view drawn fully opaque after the animation ends instead of reverting to
     * its pre-animation look.
     */
    public static void fadeInWithListener(View view, Animation.AnimationListener listener) {
        int durationResource = android.R.integer.config_mediumAnimTime;
        int duration = view.getContext().getResources().getInteger(durationResource);
        Animation fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(duration);
        fadeInAnimation.setFillAfter(true);
        if (listener != null) {
            fadeInAnimation.setAnimationListener(listener);
        }
        view.startAnimation(fadeInAnimation);
    }

    public static void fadeOutWithListener(View view, Animation.AnimationListener listener) {
        int durationResource = android.R.integer.config_mediumAnimTime;
        int duration = view.getContext().getResources().getInteger(durationResource);
        Animation fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(duration);
        // With fillAfter off, the view is drawn as before once the fade ends, so it shows again
        // unless the listener or caller hides it.
        fadeOutAnimation.setFillAfter(false);
        if (listener != null) {
            fadeOutAnimation.setAnimationListener(listener);
        }
        view.startAnimation(fadeOutAnimation);
    }

    public static void slideOutDown(View view, Animator.AnimatorListener listener) {
        if (view == null) return;
        // Moves the view down by its own height, e.g. 120 px for a 120 px tall view, over 200 ms.
        // A null listener replaces any listener set earlier on the view's animator.
        view.animate()
                .translationY(view.getHeight())
                .setInterpolator(new AccelerateInterpolator())
                .setDuration(200)
                .setListener(listener)
                .start();
    }

    public static void revealViewOnPreDraw(Toolbar toolbar, final View view, final Point centerPoint, final Animator.AnimatorListener listener) {
        if (view == null) return;
        // Waits for the pre-draw pass so the toolbar and view already have their laid-out heights.
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Removed first so the animation runs once, not on every later frame.
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                if (toolbar != null) {
                    // Starts the toolbar one full height above its place and slides it back down
                    // to zero.
                    toolbar.setTranslationY(-toolbar.getHeight());
                    toolbar.animate()
                            .translationY(0)
                            .setInterpolator(new AccelerateInterpolator())
                            .setDuration(200)
                            .start();
                }
                // The view grows vertically from 10% to full size, around the given y when one is
                // provided.
                view.setScaleY(0.1f);
                if (centerPoint != null) {
                    view.setPivotY(centerPoint.y);
                }
                view.animate()
                        .scaleY(1)
                        .setInterpolator(new AccelerateInterpolator())
                        .setDuration(200)
                        .setListener(listener)
                        .start();
                return true;
            }

        });
    }

}
