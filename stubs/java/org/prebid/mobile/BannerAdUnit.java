// Stand-in for the Prebid Mobile SDK (not served): demand requests answer no bids.
package org.prebid.mobile;

import java.util.LinkedHashSet;
import java.util.Set;

public class BannerAdUnit extends AdUnit {
    private final Set<String> sizes = new LinkedHashSet<>();

    public BannerAdUnit(String configId, int width, int height) {
        super(configId);
        sizes.add(width + "x" + height);
    }

    public void addAdditionalSize(int width, int height) {
        sizes.add(width + "x" + height);
    }

    public Set<String> getSizes() { return sizes; }
}
