/*
 * Custom RelativeLayout that inflates its own layout from both constructors and shows a title and
 * a progress indicator. showDoneState swaps the indicator for a done layer, then hides the whole
 * view after hideDelayMs. The Handler is built on the constructing thread's looper, so the delayed
 * hide runs on that thread.
 */
package com.quabezo.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabezo.R;

/**
 * Loading view for the Spotify player, showing a done state before hiding itself
 */
public class SpotifyPlayerLoadingView extends RelativeLayout {

    /**
     * The value is static and mutable, so a change affects every instance's next showDoneState. At
     * 2000 the done layer stays visible for two seconds.
     */
    public static int hideDelayMs = 2000;
    private Handler handler = new Handler();

    public SpotifyPlayerLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    private void inflateLayout() {
        inflate(getContext(), R.layout.player_loading_view, this);
    }

    public void hide() {
        // Restores clickability, which showDoneState turned off, before removing the view from
        // layout.
        setClickable(true);
        setVisibility(GONE);
    }

    public void showDoneState() {
        // While the done layer is shown the view is not clickable, until the delayed hide runs.
        setClickable(false);
        this.findViewById(R.id.progress_indicator).setVisibility(GONE);
        this.findViewById(R.id.doneLayer).setVisibility(VISIBLE);
        // Each call posts its own delayed hide, and no call cancels an earlier one.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SpotifyPlayerLoadingView.this.hide();
            }
        }, hideDelayMs);
    }

    public void setText(String text) {
        ((TextView) findViewById(R.id.title)).setText(text);
    }

    public SpotifyPlayerLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

}
