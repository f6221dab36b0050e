/*
 * An empty final class with no members to call.
 */
package com.gardenor.core.ads.google;

public final class GoogleAds {
}
