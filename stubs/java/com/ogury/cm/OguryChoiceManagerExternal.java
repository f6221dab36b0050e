// Stand-in for the Ogury SDK (not served): keeps the consent it is given; shows no ad.
package com.ogury.cm;

import android.content.Context;

public class OguryChoiceManagerExternal {
    public static class TcfV2 {
        private static String consent;
        private static Integer[] nonIabVendorsAccepted = new Integer[0];

        public static void setConsent(String iabString, Integer[] nonIabVendorsAccepted) {
            consent = iabString;
            TcfV2.nonIabVendorsAccepted = nonIabVendorsAccepted;
        }

        public static void setConsent(Context context, String assetKey, String iabString, Integer[] nonIabVendorsAccepted) {
            setConsent(iabString, nonIabVendorsAccepted);
        }

        public static String getConsent() {
            return consent;
        }
    }
}
