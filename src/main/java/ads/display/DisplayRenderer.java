package ads.display;

import android.util.DisplayMetrics;

import adcontent.MediaAsset;
import adparse.AdRenderer;

/**
 * Chooses the display asset to show: the one closest to the screen's width. A display asset's
 * mimeType is its creative's kind (e.g. "parallax"), so any asset with a url can be shown.
 */
public class DisplayRenderer extends AdRenderer {

    public DisplayRenderer(DisplayMetrics metrics) {
        super(metrics);
    }

    @Override
    protected boolean isSupported(MediaAsset asset) {
        return true;
    }
}
