// Stand-in for the Fyber Marketplace SDK (not served): keeps the consent string it is given; shows no ad.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdManager {
    private static String gdprConsentString;

    public static void setGdprConsentString(String consent) {
        gdprConsentString = consent;
    }

    public static String getGdprConsentString() {
        return gdprConsentString;
    }
}
