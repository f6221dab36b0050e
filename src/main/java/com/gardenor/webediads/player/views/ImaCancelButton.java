/*
 * Inflates a layout holding a single text button into itself; tapping that button sends a back
 * press to the Activity resolved from the button's context. Text and typeface can be set
 * afterwards, which relies on init having found the button in the inflated layout.
 */
package com.gardenor.webediads.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.gardenor.util.context.ContextUtil;
import com.gardenor.webediads.player.R;
import com.gardenor.webediads.player.models.UiConfiguration;

public class ImaCancelButton extends RelativeLayout {

    protected int layoutId = R.layout.ima_cancel_button;
    protected TypeFacedTextView cancelButton;

    public ImaCancelButton(Context context) {
        super(context);
        init();
    }

    public ImaCancelButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImaCancelButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Called from the constructors, so it sees layoutId as initialized in this class; a subclass's
     * own field initializers run only after this inflation.
     */
    protected void init() {
        inflate(getContext(), layoutId, this);
        cancelButton = (TypeFacedTextView) findViewById(R.id.webediads_player_loading_cancel_button);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ContextUtil.toActivity(v.getContext()).onBackPressed();
            }
        });
    }

    public void    setCancelText(String text) {
        cancelButton.setText(text);
    }

    /**
     * A typeface resource id takes precedence over a Typeface object, and with neither the current
     * typeface stays; uiConfiguration must be non-null.
     */
    public void skin(UiConfiguration uiConfiguration) {
        if (uiConfiguration.hasMainTypefaceId()) {
            cancelButton.setTypeface(uiConfiguration.getMainTypefaceId());
        } else if (uiConfiguration.hasMainTypeFace()) {
            cancelButton.setTypeface(uiConfiguration.getMainTypeFace());
        }
    }

}
