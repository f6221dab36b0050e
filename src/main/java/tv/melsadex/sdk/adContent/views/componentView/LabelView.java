/*
 * Text view that shows or hides itself and takes its text from a server Label setting; a null
 * setting leaves it unchanged.
 */
package tv.melsadex.sdk.adContent.views.componentView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import tv.melsadex.adserver.adData.setting.components.Label;

public class LabelView extends AppCompatTextView {

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void bindLabel(Label labelToBind) {
        if (labelToBind == null) {
            return;
        }

        // A hidden label still receives its text, so it shows current text if made visible later.
        setVisibility(labelToBind.isDisplay() ? VISIBLE : GONE);
        setText(labelToBind.getText());
    }
}
