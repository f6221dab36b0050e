package adparse;

import android.util.DisplayMetrics;

import androidx.annotation.Nullable;

import java.util.List;

import adcontent.MediaAsset;

/**
 * Chooses, among the media assets of an ad, the one to show on this screen.
 */
public abstract class AdRenderer {

    protected final DisplayMetrics metrics;

    protected AdRenderer(DisplayMetrics metrics) {
        this.metrics = metrics;
    }

    /** Whether this renderer can show the asset at all. */
    protected abstract boolean isSupported(MediaAsset asset);

    /**
     * The supported asset whose width is closest to the screen's longer side; null when none is
     * supported.
     */
    @Nullable
    public MediaAsset pickAsset(@Nullable List<MediaAsset> assets) {
        if (assets == null) {
            return null;
        }
        int screenWidth = metrics == null ? 0 : Math.max(metrics.widthPixels, metrics.heightPixels);
        MediaAsset best = null;
        for (MediaAsset asset : assets) {
            if (asset == null || asset.url == null || asset.url.isEmpty() || !isSupported(asset)) {
                continue;
            }
            if (best == null || Math.abs(asset.width - screenWidth) < Math.abs(best.width - screenWidth)) {
                best = asset;
            }
        }
        return best;
    }
}
