/*
 * Wraps the callback-based banner and native ad loaders as cold Flows. Each collection starts one
 * load, and its listener callbacks become event objects pushed into the flow's channel. Nothing
 * here closes the channel, so each flow stays open until the collector cancels. trySend results
 * are ignored, so an event is dropped if the channel cannot take it.
 */
package com.gardenor.core.ads.util

import android.view.View

import com.gardenor.core.ads.easy.nativead.EasyNativeAdAdapter
import com.gardenor.core.ads.easy.nativead.EasyNativeAdClickListener
import com.gardenor.core.ads.easy.nativead.EasyNativeAdListener
import com.gardenor.core.ads.interfaces.EasyBannerArgs
import com.gardenor.core.ads.interfaces.EasyBannerListener
import com.gardenor.core.ads.views.EasyBannerContainer

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

fun EasyBannerContainer.loadBanners(
	vararg args: EasyBannerArgs,
): Flow<BannerEvent> = callbackFlow {
	loadBanners(
		object : EasyBannerListener {
			override fun onBannerError(bannerView: View, error: Throwable?) {
				trySend(BannerEvent.Error(bannerView, error))
			}

			override fun onBannerLoaded(bannerView: View) {
				trySend(BannerEvent.Load(bannerView))
			}

			override fun onBannerClicked(bannerView: View) {
				trySend(BannerEvent.Click(bannerView))
			}

			override fun onBannerEvent(bannerView: View, name: String, info: String) {
				trySend(BannerEvent.Event(bannerView, name, info))
			}

			override fun onNoBannerToLoad(view: View?) {
				trySend(BannerEvent.NoBanner)
			}

		},
		*args
	)
	// Suspends until the collector cancels, so the listener can keep sending; callbackFlow fails
	// if the block returns without it.
	awaitClose()
}

internal fun <T, U> EasyNativeAdAdapter<T, U>.loadNativeAd(
	args: U,
	observeClick: Boolean = false
): Flow<NativeEvent<T>> = callbackFlow {
	loadNativeAd(
		args,
		object : EasyNativeAdListener<T> {
			override fun onNativeAdLoaded(ad: T) {
				@Suppress("UNCHECKED_CAST")
				trySend(NativeEvent.Load(ad as T))
			}

			override fun onBannerAdLoaded(bannerAd: View) {
				trySend(NativeEvent.BannerLoad(bannerAd))
			}

			override fun onNoNativeToLoad() {
				trySend(NativeEvent.NoNative)
			}

			override fun onNativeAdFailed(adType: String, error: Exception?) {
				trySend(NativeEvent.Error(adType, error))
			}

			override fun onAppEventReceived(name: String, info: String) {
				trySend(NativeEvent.Event(name, info))
			}
		},
		if (observeClick) {
			object : EasyNativeAdClickListener {
				override fun onClicked() {
					trySend(NativeEvent.Click)
				}

				override fun onClosed() {
					trySend(NativeEvent.Closed)
				}
			}
		} else null
	)
	awaitClose()
}
