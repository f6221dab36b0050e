// Stand-in for the Smart AdServer SDK (not served): every ad call answers no ad.
package com.smartadserver.android.library.util;

import android.content.Context;
import android.location.Location;

public class SASConfiguration {
    private static final SASConfiguration INSTANCE = new SASConfiguration();

    private int siteId;
    private String baseUrl;
    private boolean configured;
    private boolean loggingEnabled;
    private int adCallTimeout = 10000;
    private Location forcedLocation;

    public static SASConfiguration getSharedInstance() { return INSTANCE; }

    /**
     * Only stores the values; the context is ignored and configured turns true at once, with none
     * of the SDK's setup.
     */
    public void configure(Context context, int siteId, String baseUrl) {
        this.siteId = siteId;
        this.baseUrl = baseUrl;
        configured = true;
    }

    public void configure(Context context, int siteId) { configure(context, siteId, null); }
    public boolean isConfigured() { return configured; }
    public int getSiteId() { return siteId; }
    public String getBaseUrl() { return baseUrl; }
    public void setLoggingEnabled(boolean b) { loggingEnabled = b; }
    public boolean isLoggingEnabled() { return loggingEnabled; }
    public void setAdCallTimeout(int ms) { adCallTimeout = ms; }
    public int getAdCallTimeout() { return adCallTimeout; }
    public void setForcedLocation(Location l) { forcedLocation = l; }
    public Location getForcedLocation() { return forcedLocation; }
}
