// Stand-in for the Prebid Mobile SDK (not served): demand requests answer no bids.
package org.prebid.mobile;

public class InterstitialAdUnit extends AdUnit {
    public InterstitialAdUnit(String configId) {
        super(configId);
    }
}
