/*
 * Default extension functions for each interstitial loader listener callback; each one ignores its
 * arguments and returns Unit.
 */
package com.gardenor.core.ads.interstitial.loaders

fun EasyInterstitialLoader.Listener.onAdClicked() = Unit
fun EasyInterstitialLoader.Listener.onAdDismissed(time: Long) = Unit
fun EasyInterstitialLoader.Listener.onAdFailed(error: Throwable) = Unit
fun EasyInterstitialLoader.Listener.onAdLoaded() = Unit
fun EasyInterstitialLoader.Listener.onAdShown(time: Long) = Unit
fun EasyInterstitialLoader.Listener.onAppEventReceived(name: String, info: String) = Unit
fun EasyInterstitialLoader.Listener.onAdError(error: Throwable?) = Unit
