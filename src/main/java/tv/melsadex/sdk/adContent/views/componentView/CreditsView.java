package tv.melsadex.sdk.adContent.views.componentView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import tv.melsadex.adserver.adData.setting.components.Credits;

/**
 * The credits line under the ad.
 */
public class CreditsView extends AppCompatTextView {

    public CreditsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreditsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null setting keeps the current state. A null text keeps the layout's text.
     */
    public void bindCredits(Credits creditsToBind) {
        if (creditsToBind == null) {
            return;
        }

        setVisibility(creditsToBind.isDisplay() ? VISIBLE : GONE);
        if (creditsToBind.getText() != null) {
            setText(creditsToBind.getText());
        }
    }
}
