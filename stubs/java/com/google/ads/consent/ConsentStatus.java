// Stand-in for the Google Mobile Ads consent SDK (not served): keeps the status set by the app.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
