/*
 * Logs a screen view to Firebase Analytics. The event bundle holds the screen name, an optional
 * screen class override and any params added through the builder.
 */
package com.gardenor.analytics.firebase

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.gardenor.analytics.TagConfig
import com.gardenor.analytics.logging.logScreen

class FAScreenBuilder(
	private val screenName: String,
	private val screenClassOverride: String? = null,
) : FABuilder<FAScreenBuilder>() {
	override fun tag() {
		Firebase.analytics.logEvent(
			FirebaseAnalytics.Event.SCREEN_VIEW,
			Bundle().apply {
				putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
				// With no override, the screen class key is left out of the bundle.
				if (screenClassOverride != null) {
					putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClassOverride)
				}
				// Added last, so a builder param using the screen name or screen class key
				// replaces the value set above.
				putAll(params)
			})

		if (TagConfig.DEBUG) logScreen(screenName)
	}
}
