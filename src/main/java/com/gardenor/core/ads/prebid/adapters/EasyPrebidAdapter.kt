/*
 * Adds Prebid demand to a Google Ad Manager request builder before the request is sent. Ad request
 * arguments are mapped to a Prebid banner or interstitial ad unit. When one results, its demand
 * fetch runs on the main thread, and the same builder is handed back once Prebid reports
 * completion. The suspend path waits on the initializer's shared listener list while the SDK is
 * not ready. The callback path does not wait.
 */
package com.gardenor.core.ads.prebid.adapters

import android.util.Log
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.gardenor.core.ads.google.dfp.adapters.EasyAdRequestAdapter
import com.gardenor.core.ads.google.dfp.models.EasyDfpArgs
import com.gardenor.core.ads.google.dfp.models.EasyDfpBannerArgs
import com.gardenor.core.ads.google.dfp.models.EasyDfpInterstitialArgs
import com.gardenor.core.ads.google.dfp.models.EasyDfpNativeArgs
import com.gardenor.core.ads.prebid.PrebidInitializer
import com.gardenor.util.thread.postInMainThread
import com.gardenor.util.thread.mainHandler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.prebid.mobile.AdUnit
import org.prebid.mobile.BannerAdUnit
import org.prebid.mobile.InterstitialAdUnit
import org.prebid.mobile.OnCompleteListener
import org.prebid.mobile.PrebidMobile
import org.prebid.mobile.Signals
import org.prebid.mobile.api.data.InitializationStatus
import org.prebid.mobile.rendering.listeners.SdkInitializationListener

open class EasyPrebidAdapter @JvmOverloads constructor(
	private val serverConfigurationId: String,
	private val handlesOmid: Boolean = false
) : EasyAdRequestAdapter {

	private companion object {
		const val TAG = "EasyPrebidAdapter"
	}

	/**
	 * Every path returns the builder passed in. Unsupported args or any non-cancellation error
	 * return it without Prebid demand. Cancellation is rethrown so the caller's scope still
	 * cancels.
	 */
	override suspend fun completeRequest(adRequestBuilder: AdManagerAdRequest.Builder, args: EasyDfpArgs): AdManagerAdRequest.Builder {
		val prebidAdUnit = toAdUnit(args)
		if (prebidAdUnit != null) {
			try {
				return withContext(Dispatchers.Main.immediate) {
					suspendCoroutine { continuation ->

						fun fetchDemand() {
							prebidAdUnit.fetchDemand(adRequestBuilder, OnCompleteListener {
								continuation.resume(adRequestBuilder)
							})
						}

						if (!PrebidMobile.isSdkInitialized()) {
							// Defer the demand fetch until the SDK has finished initializing
							PrebidInitializer.sdkInitialisationListener.add(
								object : SdkInitializationListener {
									override fun onInitializationComplete(status: InitializationStatus) {
										// The listener removes itself first so it runs at most
										// once per request. Any status other than SUCCEEDED lets
										// the request go ahead without a fetch.
										PrebidInitializer.sdkInitialisationListener.remove(this)
										when (status) {
											// The fetch is posted to the main handler so it runs
											// on the main thread, as it does in the branch where
											// the SDK is already initialized.
											InitializationStatus.SUCCEEDED -> mainHandler.post { fetchDemand() }
											else -> continuation.resume(adRequestBuilder)
										}
									}
								}
							)
						} else {
							fetchDemand()
						}
					}
				}
			} catch (e: CancellationException) {
				throw e
			} catch (e: Exception) {
				Log.d(TAG, "Error while using prebid")
			}
		}
		return adRequestBuilder
	}

	/**
	 * This variant does not check SDK initialization. onCompleted is called from the completion
	 * listener, from the catch if fetchDemand throws, or right away when no ad unit results.
	 */
	fun completeRequest(adRequestBuilder: AdManagerAdRequest.Builder, args: EasyDfpArgs, onCompleted: (AdManagerAdRequest.Builder) -> Unit) {
		val prebidAdUnit = toAdUnit(args)
		if (prebidAdUnit != null) {
			postInMainThread {
				try {
					prebidAdUnit.fetchDemand(adRequestBuilder, OnCompleteListener {
						onCompleted(adRequestBuilder)
					})
				} catch (e: Exception) {
					Log.d(TAG, "Error while using prebid")
					onCompleted(adRequestBuilder)
				}
			}
		} else {
			onCompleted(adRequestBuilder)
		}
	}

	fun getServerConfigurationId(): String {
		return serverConfigurationId
	}

	protected open fun toAdUnit(args: EasyDfpArgs): AdUnit? {
		return when (args) {
			is EasyDfpBannerArgs -> toBannerAdUnit(args.adSizes.toTypedArray())
			is EasyDfpNativeArgs -> toBannerAdUnit(args.bannerAdSizes)
			is EasyDfpInterstitialArgs -> {
				InterstitialAdUnit(serverConfigurationId).apply {
					// The OMID API signal is only declared when the adapter was built with
					// handlesOmid.
					if (handlesOmid) parameters?.setApi(listOf(Signals.Api.OMID_1))
				}
			}
			else -> null
		}
	}

	protected open fun toBannerAdUnit(sizes: Array<AdSize>): BannerAdUnit? {
		// An empty size list yields no unit, so no fetch happens. Otherwise the first size is the
		// primary one; for example, 320x50 and 300x250 give a 320x50 unit with 300x250 added.
		if (sizes.isEmpty()) return null
		return BannerAdUnit(serverConfigurationId, sizes[0].width, sizes[0].height).apply {
			for (index in 1 until sizes.size) {
				addAdditionalSize(sizes[index].width, sizes[index].height)
			}
			if (handlesOmid) parameters?.setApi(listOf(Signals.Api.OMID_1))
		}
	}
}
