// Stand-in for the Google Mobile Ads SDK (not served): called members only; loads answer no ad.
package com.google.ads.mediation.admob;

/** Key class for the AdMob network extras bundle. */
public final class AdMobAdapter {
}
