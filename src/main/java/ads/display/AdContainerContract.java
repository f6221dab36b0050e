package ads.display;

import adparse.AdRenderer;
import adparse.ParsedAd;

/**
 * A display document is valid with a Display root; the asset the renderer picks becomes the
 * selected one (none is reported later, as for VAST).
 */
final class AdContainerContract {

    private AdContainerContract() {
    }

    static boolean isValid(ParsedAd parsedAd, AdRenderer renderer) {
        if (!(parsedAd instanceof DisplayModel)
                || !"Display".equals(((DisplayModel) parsedAd).getRootName())) {
            return false;
        }
        parsedAd.setSelectedAsset(renderer.pickAsset(parsedAd.getMediaAssets()));
        return true;
    }
}
