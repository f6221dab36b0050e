/*
 * Cross-fades two groups of views for a loading delegate. startLoading hides the delegate's
 * content views and shows its progress bar, and stopLoading does the reverse; both go through the
 * delegate's own fadeViews, which lands back in the static fadeViews here. A map keyed by delegate
 * holds the fade animator that is running, so a new fade for the same delegate first cancels the
 * previous one.
 */
package com.gardenor.core.progress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.WeakHashMap;

public final class LoadingUtil {

    /**
     * Running fade per delegate, put in onAnimationStart and removed on end or when a newer fade
     * for that delegate replaces it.
     */
    private static final Map<EasyLoadingDelegate, Animator> FADE_ANIMATORS;

    static {
        FADE_ANIMATORS = new WeakHashMap<>();
    }
    private LoadingUtil() {
        // Forbid instantiation.
    }

    public static void fadeViews(final EasyLoadingDelegate delegate, final boolean animate, @NonNull final View[] viewsToHide, @NonNull final View[] viewsToShow) {
        if (animate) {
            // The hide phase fades every non-null view to alpha 0 and the show phase fades to 1,
            // each lasting 200 ms, played one after the other, so a full animated switch takes
            // about 400 ms.
            final AnimatorSet goneAnimation = getAlphaAnimatorSet(viewsToHide, 0);
            final AnimatorSet visibleAnimation = getAlphaAnimatorSet(viewsToShow, 1);
            final AnimatorSet animSet = new AnimatorSet();
            animSet.playSequentially(goneAnimation, visibleAnimation);
            animSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The entry is registered only once the set really starts. Shown views start
                    // transparent and become VISIBLE, so the second phase can fade them in from 0.
                    FADE_ANIMATORS.put(delegate, animation);
                    for (final View view : viewsToShow) {
                        if (view != null) {
                            view.setAlpha(0);
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onAnimationEnd(final Animator animation) {
                    // onAnimationEnd also runs after cancel(), so a cancelled fade still sets its
                    // own hide views to GONE.
                    FADE_ANIMATORS.remove(delegate);
                    for (final View view : viewsToHide) {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
            });
            // The previous fade is cancelled before the new set starts, so its end callback runs
            // first and the new start callback then makes this call's shown views visible.
            final Animator previousAnim = FADE_ANIMATORS.get(delegate);
            if (previousAnim != null && previousAnim.isRunning()) {
                previousAnim.cancel();
                FADE_ANIMATORS.remove(delegate);
            }
            animSet.start();
        } else {
            // Any running fade is cancelled first, so its end callback cannot hide views shown here.
            final Animator previousAnim = FADE_ANIMATORS.get(delegate);
            if (previousAnim != null && previousAnim.isRunning()) {
                previousAnim.cancel();
            }
            // Removed even when the stored animator has already finished, so no stale entry is
            // left behind.
            FADE_ANIMATORS.remove(delegate);
            // Shown views get full opacity; hidden views keep whatever alpha they had.
            for (final View view : viewsToHide) {
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
            for (final View view : viewsToShow) {
                if (view != null) {
                    view.setAlpha(1);
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @NonNull
    private static AnimatorSet getAlphaAnimatorSet(@NonNull final View[] views, float alphaValue) {
        final AnimatorSet animSet = new AnimatorSet();
        AnimatorSet.Builder builder = null;
        for (final View view : views) {
            if (view != null) {
                // A single target value makes the animator start from the view's current alpha, so
                // a half-faded view carries on from where it is.
                final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", alphaValue);
                // The first animator anchors the builder and later ones play together with it;
                // with no non-null views the set has no children.
                if (builder == null) {
                    builder = animSet.play(animator);
                } else {
                    builder.with(animator);
                }
            }
        }
        animSet.setDuration(200);
        return animSet;
    }

    public static void startLoading(final EasyLoadingDelegate delegate, final boolean animate) {
        // The progress bar goes in a one-element array; a null progress bar is skipped by the null
        // checks in fadeViews.
        delegate.fadeViews(animate, delegate.viewsToHideDuringLoading(), new View[]{delegate.getProgressBar()});
    }

    public static void stopLoading(final EasyLoadingDelegate delegate, final boolean animate) {
        // Swaps the two groups used by startLoading: the progress bar hides and the content views
        // come back.
        delegate.fadeViews(animate, new View[] { delegate.getProgressBar() }, delegate.viewsToHideDuringLoading());
    }

}
