/*
 * Passes an Ad Manager request builder through a chain of adapters, each of which may change or
 * replace it, and returns the final builder. Callers either await the suspending chain directly or
 * use the listener entry points, which launch it in a coroutine scope and report the result on the
 * main thread.
 */
package com.gardenor.core.ads.google.dfp.adapters

import androidx.annotation.MainThread
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.gardenor.core.ads.google.dfp.models.EasyDfpArgs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

interface EasyAdRequestAdapter {

    /**
     * Gets the builder returned by the previous adapter; whatever this returns is what the next
     * adapter receives.
     */
    suspend fun completeRequest(
        adRequestBuilder: AdManagerAdRequest.Builder,
        args: EasyDfpArgs
    ): AdManagerAdRequest.Builder

    companion object {

        // Runs the adapters in the process lifecycle scope
        @JvmStatic
        fun completeRequest(
            args: EasyDfpArgs,
            listener: Listener
        ) = completeRequest(ProcessLifecycleOwner.get().lifecycleScope, args, listener)

        @JvmStatic
        fun completeRequest(
            scope: CoroutineScope,
            args: EasyDfpArgs,
            listener: Listener
        ) {
            scope.launch {
                val requestBuilder = completeRequest(args)
                // Switching to Main keeps the listener's @MainThread contract, whatever dispatcher
                // the given scope uses.
                withContext(Dispatchers.Main) {
                    listener.onRequestCompleted(requestBuilder)
                }
            }
        }

        // Lets the Prebid adapter, then each Criteo adapter, complete the request in turn
        suspend fun completeRequest(args: EasyDfpArgs): AdManagerAdRequest.Builder {
            // With neither Prebid nor Criteo adapters set, this original builder is returned
            // unchanged.
            var requestBuilder = args.adRequestBuilder

            val adapters = mutableListOf<EasyAdRequestAdapter>()
            if (args.prebidAdapter != null) {
                adapters.add(args.prebidAdapter)
            }
            if (args.criteoAdapters != null) {
                adapters.addAll(args.criteoAdapters)
            }

            adapters.forEach {
                requestBuilder = it.completeRequest(requestBuilder, args)
            }
            return requestBuilder
        }
    }

    /**
     * Callback for the non-suspending completeRequest overloads.
     */
    interface Listener {
        @MainThread
        fun onRequestCompleted(adRequestBuilder: AdManagerAdRequest.Builder)
    }
}
