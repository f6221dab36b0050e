package core;

import android.graphics.drawable.Drawable;

/**
 * An ad content shown over a background of its own in fullscreen.
 */
public interface BackgroundAdContent {

    Drawable getBackgroundDrawable();
}
