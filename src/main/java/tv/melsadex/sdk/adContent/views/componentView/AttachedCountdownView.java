package tv.melsadex.sdk.adContent.views.componentView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

/**
 * A control that comes up once the video has played for its countdown. Until then, and while
 * minimized, touches go through it to the video.
 */
public class AttachedCountdownView extends FrameLayout {

    /** Nothing shown. */
    public static final int INDICATOR_NONE = 0;
    /** The control's indicator (icon, text or vumeter) is shown. */
    public static final int INDICATOR_SHOWN = 1;

    /**
     * The child that shows the control's state. Subclasses pick it.
     */
    protected View indicatorView;

    /**
     * Length in ms of the fade-in when the control comes up.
     */
    protected int displayDuration;

    /**
     * Playback time in ms before the control comes up.
     */
    protected int countdown;

    private boolean active;
    private boolean minimized;

    public AttachedCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AttachedCountdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCountdown(int countdownMs) {
        this.countdown = countdownMs;
    }

    /**
     * Brings the control up once the playback position reaches the countdown. Later calls do
     * nothing until reset.
     */
    public void updateProgress(long positionMs) {
        if (active || positionMs < countdown) {
            return;
        }
        active = true;
        if (!minimized) {
            selectIndicator(INDICATOR_SHOWN);
            if (getVisibility() == VISIBLE && displayDuration > 0) {
                AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
                fadeIn.setDuration(displayDuration);
                startAnimation(fadeIn);
            }
        }
    }

    /**
     * Restarts the countdown from the given position.
     */
    public void setProgress(long positionMs) {
        active = false;
        selectIndicator(INDICATOR_NONE);
        updateProgress(positionMs);
    }

    protected void selectIndicator(int currentIndicator) {
        if (indicatorView != null) {
            indicatorView.setVisibility(currentIndicator == INDICATOR_SHOWN ? VISIBLE : INVISIBLE);
        }
    }

    public boolean isActive() {
        return active;
    }

    public boolean isTouchThrough() {
        return !active || minimized;
    }

    public boolean isMinimized() {
        return minimized;
    }

    /**
     * A minimized control hides its indicator; coming back shows it again if the control is up.
     */
    public void setMinimized(boolean minimized) {
        this.minimized = minimized;
        if (minimized) {
            if (indicatorView != null) {
                indicatorView.setVisibility(INVISIBLE);
            }
        } else if (active) {
            selectIndicator(INDICATOR_SHOWN);
        }
    }

    public void reset() {
        clearAnimation();
        active = false;
        minimized = false;
        selectIndicator(INDICATOR_NONE);
    }
}
