/*
 * Starts two ad SDKs at app startup through the androidx.startup Initializer contract, reading
 * each SDK's app identifier from string resources. Inneractive is initialized first, then Ogury
 * from a built configuration, and no other initializer is declared as a prerequisite.
 */
package com.quabezo.api.ads

import android.content.Context
import androidx.startup.Initializer
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.quabezo.R
import com.ogury.sdk.Ogury
import com.ogury.sdk.OguryConfiguration

class AdsInitializer : Initializer<Unit> {

	override fun create(context: Context) {
		InneractiveAdManager.initialize(context, context.getString(R.string.fyber_app_id))
		val oguryConfiguration = OguryConfiguration.Builder(context, context.getString(R.string.ogury_id)).build()
		Ogury.start(oguryConfiguration)
	}

	override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
}
