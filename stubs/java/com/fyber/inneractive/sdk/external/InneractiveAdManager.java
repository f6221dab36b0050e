// Stand-in for the Fyber Marketplace SDK (not served): keeps the consent string it is given; shows no ad.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdManager {
    private static String gdprConsentString;
    private static String appId;

    public static void initialize(android.content.Context context, String id) {
        appId = id;
    }

    public static void setGdprConsentString(String consent) {
        gdprConsentString = consent;
    }

    public static String getGdprConsentString() {
        return gdprConsentString;
    }
}
