/*
 * Text view whose visibility follows the TimerMelsadex display flag, switching between VISIBLE and
 * GONE; a null setting leaves it unchanged.
 */
package tv.melsadex.sdk.adContent.views.componentView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import tv.melsadex.adserver.adData.setting.components.TimerMelsadex;

public class TimerMelsadexView extends AppCompatTextView {

    public TimerMelsadexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimerMelsadexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindTimer(TimerMelsadex timerMelsadexToBind) {
        if (timerMelsadexToBind == null) {
            return;
        }

        setVisibility(timerMelsadexToBind.isDisplay() ? VISIBLE : GONE);
    }
}
