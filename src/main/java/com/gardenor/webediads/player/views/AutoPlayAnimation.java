package com.gardenor.webediads.player.views;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Sweeps the auto-play button's arc from 0 to a full turn over the animation's duration, the
 * countdown before the next video starts.
 */
public class AutoPlayAnimation extends Animation {
    private static final float FULL_TURN = 360f;

    private final AutoPlayButton autoPlayButton;

    public AutoPlayAnimation(AutoPlayButton autoPlayButton) {
        this.autoPlayButton = autoPlayButton;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        autoPlayButton.setAngle(FULL_TURN * interpolatedTime);
    }
}
