package tv.melsadex.sdk.adContent.views.componentView;

import android.content.Context;
import android.util.AttributeSet;

import tv.melsadex.adserver.adData.setting.components.CloseButton;

/**
 * The close (skip) button. Its countdown is run by the ad content.
 */
public class CloseButtonView extends DetachedCountdownView {

    public CloseButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CloseButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null setting keeps the current state.
     */
    public void bindCloseButton(CloseButton closeButtonToBind) {
        if (closeButtonToBind == null) {
            return;
        }

        setVisibility(closeButtonToBind.isDisplay() ? VISIBLE : GONE);
    }
}
