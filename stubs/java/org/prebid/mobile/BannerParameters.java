// Stand-in for the Prebid Mobile SDK (not served): demand requests answer no bids.
package org.prebid.mobile;

import java.util.List;

public class BannerParameters {
    private List<Signals.Api> api;

    public void setApi(List<Signals.Api> api) { this.api = api; }
    public List<Signals.Api> getApi() { return api; }
}
