package tv.melsadex.sdk.adContent.views.componentView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.util.ResourceUtils;

/**
 * A control whose countdown runs apart from playback: a text shows the remaining seconds (the
 * CountdownManager writes it), then the control's own child comes up.
 */
public class DetachedCountdownView extends FrameLayout {

    /**
     * Length in ms of the fade-in of show(true).
     */
    protected int displayDuration = 300;

    private TextView countDownView;

    public DetachedCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachedCountdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int id = ResourceUtils.getResourceId(getContext(), "id", "melsadex_countdown");
        countDownView = id != 0 ? (TextView) findViewById(id) : null;
        // A layout without its own countdown text gets one, centred over the control.
        if (countDownView == null) {
            countDownView = new TextView(getContext());
            countDownView.setGravity(Gravity.CENTER);
            addView(countDownView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        countDownView.setVisibility(GONE);
    }

    public TextView getCountDownView() {
        return countDownView;
    }

    /**
     * Ends the countdown: the text goes and the other children come up, faded in if animated.
     */
    public void show(boolean animated) {
        setVisibility(VISIBLE);
        setChildrenVisible(true);
        if (animated) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(displayDuration);
            startAnimation(fadeIn);
        }
    }

    public void showImmediately() {
        show(false);
    }

    /**
     * Back to the state before the countdown: nothing shows until the countdown text is shown.
     */
    public void reset() {
        clearAnimation();
        setChildrenVisible(false);
        countDownView.setVisibility(GONE);
    }

    private void setChildrenVisible(boolean controlVisible) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == countDownView) {
                child.setVisibility(controlVisible ? GONE : VISIBLE);
            } else {
                child.setVisibility(controlVisible ? VISIBLE : INVISIBLE);
            }
        }
    }
}
