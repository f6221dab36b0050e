/*
 * Full overlay that inflates a loading layout into itself, with a progress bar and a cancel text
 * button. show and hide toggle its visibility, and skin applies colours and typeface from a
 * UiConfiguration. setOnCancel wires the cancel button to an OnCancelLoadingListener.
 */
package com.gardenor.webediads.player.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.gardenor.webediads.player.R;
import com.gardenor.webediads.player.models.UiConfiguration;

public class LoadingScreen extends RelativeLayout {

    protected OnCancelLoadingListener onCancelLoadingListener;
    protected int layoutId = R.layout.webediads_player_loading_screen;

    protected View rootLayout;
    protected TypeFacedTextView cancelButton;
    protected ProgressBar progressBar;

    public LoadingScreen(Context context) {
        super(context);
        init();
    }

    public LoadingScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    protected void init() {
        inflate(getContext(), layoutId, this);
        rootLayout = findViewById(R.id.webediads_player_loading_layout);
        progressBar = (ProgressBar) findViewById(R.id.webediads_player_loading_progressbar);
        cancelButton = (TypeFacedTextView) findViewById(R.id.webediads_player_loading_cancel_button);
        // onClickListener is already assigned here because field initializers finish before the
        // constructor body calls init. The no-op listener makes the overlay clickable, so taps are
        // consumed instead of reaching views underneath.
        setOnClickListener(onClickListener);
    }

    public void    setCancelText(String text) {
        cancelButton.setText(text);
    }

    /**
     * A null listener removes the cancel button's click handler entirely, so the button no longer
     * reacts to taps.
     */
    public void setOnCancel(OnCancelLoadingListener onCancelLoadingListener) {
        this.onCancelLoadingListener = onCancelLoadingListener;
        if (onCancelLoadingListener == null) {
            cancelButton.setOnClickListener(null);
        } else {
            cancelButton.setOnClickListener(onCancelClickListener);
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // On builds whose boolean resource marks a TV, focus moves to the cancel button.
        if (getResources().getBoolean(R.bool.webediads_player_is_TV)) {
            cancelButton.requestFocus();
        }
    }

    /**
     * uiConfiguration must be non-null. Background and text colour are always applied; the
     * typeface is applied only when one is configured, with the resource id first.
     */
    public void skin(UiConfiguration uiConfiguration) {
        rootLayout.setBackgroundColor(uiConfiguration.getLoadingScreenBackgroundColor());
        cancelButton.setTextColor(uiConfiguration.getLoadingScreenTextColor());
        if (uiConfiguration.hasMainTypefaceId()) {
            cancelButton.setTypeface(uiConfiguration.getMainTypefaceId());
        } else if (uiConfiguration.hasMainTypeFace()) {
            cancelButton.setTypeface(uiConfiguration.getMainTypeFace());
        }
    }

    protected View.OnClickListener onCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onCancelLoadingListener != null) {
                onCancelLoadingListener.onCancelLoading();
            }
        }
    };

    protected OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // do nothing!!!!
        }
    };

    public interface OnCancelLoadingListener {
        void onCancelLoading();
    }

}
