/*
 * Wraps Criteo SDK setup and records whether it succeeded, so callers can check bidWith() before
 * asking for bids.
 */
package com.gardenor.core.ads.criteo.adapters

import android.app.Application
import android.util.Log
import com.criteo.publisher.Criteo
import com.criteo.publisher.CriteoInitException
import com.criteo.publisher.model.AdUnit

object EasyCriteoAdapter {
    private const val TAG = "EasyCriteoAdapter"

    private var isInitiated = false

    @JvmStatic fun bidWith() = isInitiated

    @JvmStatic fun init(application: Application, criteoPublisherId: String, adUnits: List<AdUnit>, debugLogsEnabled: Boolean = false) {
        try {
            Criteo.Builder(
                application,
                criteoPublisherId
            ).adUnits(adUnits)
                .debugLogsEnabled(debugLogsEnabled)
                .init()
            // Set only when init() returns without a CriteoInitException. A failed init is logged
            // as a warning and leaves the flag false.
            isInitiated = true
        } catch (e: CriteoInitException) {
            Log.w(TAG, e)
        }
    }
}
