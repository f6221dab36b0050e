/*
 * Shared mutable settings read by the banner and interstitial factories.
 */
package com.gardenor.core.ads.easy

object EasyAdManager {
    var LOG_TAG = "EasyAds"
    var APP_AD_SERVER = AdServer.DFP
}
