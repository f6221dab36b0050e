package tv.melsadex.sdk.adContent.views.componentView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import tv.melsadex.adserver.adData.setting.components.CallToAction;

/**
 * The call-to-action button: it comes up after its countdown of playback. Its indicator is its
 * first child, which shows the setting's text when it is a TextView.
 */
public class CallToActionButtonView extends AttachedCountdownView {

    public CallToActionButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CallToActionButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        indicatorView = getChildCount() > 0 ? getChildAt(0) : null;
        displayDuration = 500;
        if (indicatorView != null) {
            indicatorView.setVisibility(INVISIBLE);
        }
    }

    /**
     * A null setting keeps the current state. The countdown is given in seconds.
     */
    public void bindCallToAction(CallToAction callToActionToBind) {
        if (callToActionToBind == null) {
            return;
        }

        setVisibility(callToActionToBind.isDisplay() ? VISIBLE : GONE);
        if (callToActionToBind.getText() != null && indicatorView instanceof TextView) {
            ((TextView) indicatorView).setText(callToActionToBind.getText());
        }
        setCountdown(callToActionToBind.getCountdown() * 1000);
    }

    @Override
    public void reset() {
        super.reset();
        if (indicatorView != null) {
            indicatorView.setVisibility(INVISIBLE);
        }
    }
}
