// Stand-in for the Criteo publisher SDK (not served): bids answer no bid.
package com.criteo.publisher.model;

public class NativeAdUnit extends AdUnit {
    public NativeAdUnit(String adUnitId) {
        super(adUnitId);
    }
}
