// Stand-in for the Prebid Mobile SDK (not served): demand requests answer no bids.
package org.prebid.mobile;

public class Host {
    public static final Host RUBICON = new Host("https://prebid-server.rubiconproject.com/openrtb2/auction");
    public static final Host APPNEXUS = new Host("https://prebid.adnxs.com/pbs/v1/openrtb2/auction");

    private final String url;

    private Host(String url) { this.url = url; }

    public static Host createCustomHost(String url) { return new Host(url); }

    public String getHostUrl() { return url; }
}
