package vast;

import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.List;

import adcontent.MediaAsset;
import adparse.AdRenderer;

/**
 * Chooses the VAST media file to play: a progressive video file (mp4, webm or matroska) the
 * closest to the screen's width, else a VPAID creative.
 */
public class VastRenderer extends AdRenderer {

    private static final String VIDEO_TYPES = "video/.*(?i)(mp4|webm|matroska)";
    private static final String VPAID_TYPES = "application/(?i)(javascript|x-javascript)";

    public VastRenderer(DisplayMetrics metrics) {
        super(metrics);
    }

    @Override
    protected boolean isSupported(MediaAsset asset) {
        return isVideo(asset) || isVpaid(asset);
    }

    private static boolean isVideo(MediaAsset asset) {
        return asset.mimeType != null && asset.mimeType.matches(VIDEO_TYPES);
    }

    private static boolean isVpaid(MediaAsset asset) {
        return asset.mimeType != null && asset.mimeType.matches(VPAID_TYPES) && "VPAID".equals(asset.apiFramework);
    }

    @Override
    public MediaAsset pickAsset(List<MediaAsset> assets) {
        MediaAsset picked = super.pickAsset(assets);
        if (picked == null || isVideo(picked)) {
            return picked;
        }
        // A video file wins over a VPAID one whatever its width.
        List<MediaAsset> videos = new ArrayList<MediaAsset>();
        for (MediaAsset asset : assets) {
            if (asset.url != null && !asset.url.isEmpty() && isVideo(asset)) {
                videos.add(asset);
            }
        }
        MediaAsset video = videos.isEmpty() ? null : super.pickAsset(videos);
        return video != null ? video : picked;
    }
}
