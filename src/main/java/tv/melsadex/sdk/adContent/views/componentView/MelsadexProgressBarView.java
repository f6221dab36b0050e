/*
 * Drives an ad's playback progress bar. Callers pass the current position and total duration to
 * updateProgress, which turns them into thousandths of the total and then either jumps there or
 * animates there. lastPosition holds the last position handled and decides between a jump and a
 * linear animation. When AdConfig.saveInstanceState is set, lastPosition and duration are saved
 * and restored with the instance state; otherwise the bar is zeroed on save.
 */
package tv.melsadex.sdk.adContent.views.componentView;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ProgressBar;

import tv.melsadex.adserver.adData.setting.components.ProgressBarMelsadex;

import config.AdConfig;

public class MelsadexProgressBarView extends ProgressBar {

    protected ObjectAnimator animator;
    protected long lastPosition;
    protected float duration;

    public MelsadexProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MelsadexProgressBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns thousandths of the total: position 5000 of 20000 gives 250.
     */
    private int computeProgress(float currentPosition, float totalDuration) {
        return (int) (currentPosition / totalDuration * 1000);
    }

    private void animateProgress(long currentPosition, float totalDuration) {
        // A forward gap of more than 1000 jumps straight to the new value. Smaller forward gaps
        // animate linearly over exactly the gap length, and a backward move animates with duration
        // 0.
        if (currentPosition - lastPosition > 1000) {
            final int newProgress = computeProgress(currentPosition, totalDuration);
            setProgress(newProgress);
        } else {
            final int newProgress = computeProgress(currentPosition, totalDuration);
            animator = ObjectAnimator.ofInt(this, "progress", newProgress);
            if (currentPosition - lastPosition >= 0) {
                animator.setDuration(currentPosition - lastPosition);
            } else {
                animator.setDuration(0);
            }
            animator.setInterpolator(new LinearInterpolator());
            animator.start();
        }

        lastPosition = currentPosition;
    }

    public void bindProgressBar(ProgressBarMelsadex progressBarMelsadexToBind) {
        if (progressBarMelsadexToBind == null) {
            return;
        }

        setVisibility(progressBarMelsadexToBind.isDisplay() ? VISIBLE : GONE);
    }

    /**
     * Wraps the superclass state under instanceState so that onRestoreInstanceState can unwrap it
     * and hand it back.
     */
    protected Bundle getSaveInstanteStateBundle() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putLong("mLastPosition", lastPosition);
        bundle.putFloat("mDuration", duration);
        return bundle;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        lastPosition = 0;
        setProgress(1);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            lastPosition = bundle.getLong("mLastPosition");
            duration = bundle.getFloat("mDuration");
            // lastPosition already equals the passed position here, so the gap is 0 and the
            // animator runs with duration 0, moving the bar straight to the saved progress.
            animateProgress(lastPosition, duration);
            state = bundle.getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }

    @SuppressLint(value = "MissingSuperCall")
    @Override
    public Parcelable onSaveInstanceState() {
        if (AdConfig.saveInstanceState) {
            return getSaveInstanteStateBundle();
        } else {
            // The progress bar state is reset instead of being saved.
            setProgress(0);
            setSecondaryProgress(0);

            return super.onSaveInstanceState();
        }
    }

    /**
     * Any running animation is cancelled first so it cannot move the bar after the reset. A GONE
     * bar stays GONE instead of becoming INVISIBLE.
     */
    public void reset() {
        if (animator != null) {
            animator.cancel();
        }

        setProgress(0);

        if (getVisibility() != GONE) {
            setVisibility(INVISIBLE);
        }
    }

    public void updateProgress(long currentPosition, float totalDuration) {
        // From 1000 on, positions are shifted 500 ahead, so 3000 becomes 3500. The shifted value
        // is the one compared with and stored in lastPosition, so a repeated position returns
        // early.
        if (currentPosition >= 1000) {
            currentPosition = currentPosition + 500;
        }

        duration = totalDuration;

        if (lastPosition == currentPosition) {
            return;
        }

        animateProgress(currentPosition, totalDuration);
    }
}
