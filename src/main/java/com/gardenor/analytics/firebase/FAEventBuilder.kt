/*
 * Sends a custom event with the given name and the collected params to Firebase Analytics, then
 * writes a local log entry when TagConfig.DEBUG is set.
 */
package com.gardenor.analytics.firebase

import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.gardenor.analytics.TagConfig
import com.gardenor.analytics.logging.log

class FAEventBuilder(
	val name: String,
) : FABuilder<FAEventBuilder>() {

	override fun tag() {
		Firebase.analytics.logEvent(name, params)
		if (TagConfig.DEBUG) log()
	}
}
