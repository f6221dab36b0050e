package adrequest;

import adcontent.AdContentData;
import tv.melsadex.utils.MelsadexError;

/**
 * The outcome of one ad request, called on the main thread.
 */
public interface VideoRequestCallback {

    void onLoadSuccess(AdContentData data);

    void onLoadError(MelsadexError melsadexError);
}
