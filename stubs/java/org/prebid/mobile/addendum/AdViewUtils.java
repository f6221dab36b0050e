// Stand-in for the Prebid Mobile SDK (not served): demand requests answer no bids.
package org.prebid.mobile.addendum;

import android.view.View;

/** No ad carries a Prebid creative here, so the size is never found. */
public class AdViewUtils {
    public interface PbFindSizeListener {
        void success(int width, int height);
        void failure(PbFindSizeError error);
    }

    public static void findPrebidCreativeSize(View adView, PbFindSizeListener listener) {
        listener.failure(new PbFindSizeError(2, "No Prebid creative in the ad view"));
    }
}
