/*
 * Serves as the entry point for Firebase Analytics. It hands out event and screen builders, logs
 * screen views directly, and sets, clears or defaults parameters. The @Size annotations give the
 * length limits callers should keep to; nothing here checks them at runtime.
 */
package com.gardenor.analytics.firebase

import android.app.Activity
import android.os.Bundle
import androidx.annotation.MainThread
import androidx.annotation.Size
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.gardenor.analytics.TagConfig
import com.gardenor.analytics.logging.logUserProfile

class FAFeature {
	fun event(@Size(min = 1, max = 40) eventName: String): FAEventBuilder {
		return FAEventBuilder(eventName)
	}

	fun screenBuilder(
		@Size(min = 1, max = 36) screenName: String,
		@Size(min = 1, max = 36) screenClassOverride: String? = null,
	): FAScreenBuilder {
		return FAScreenBuilder(screenName, screenClassOverride)
	}

	@MainThread
	fun screen(
		@Size(min = 1, max = 36) screenName: String,
		@Size(min = 1, max = 36) screenClassOverride: String? = null,
	) {
		// Builds and sends in one step, so no extra params can be added.
		screenBuilder(screenName, screenClassOverride).tag()
	}

	@MainThread
	fun screen(
		activity: Activity,
		@Size(min = 1, max = 36) screenName: String,
		@Size(min = 1, max = 36) screenClassOverride: String? = null,
	) {
		screen(screenName, screenClassOverride)
	}

	fun setUserProperty(@Size(min = 1, max = 24) key: String, @Size(max = 36) value: String?) {
		// A null value clears the property, which is how removeUserProperty works.
		Firebase.analytics.setUserProperty(key, value)
		if (TagConfig.DEBUG) logUserProfile(key, value)
	}

	fun removeUserProperty(@Size(min = 1, max = 24) key: String) {
		setUserProperty(key, null)
	}

	companion object {
		/**
		 * Starts as the shared empty Bundle; each setDefaultParameters call replaces it rather
		 * than merging.
		 */
		internal var defaultParameters: Bundle = Bundle.EMPTY
	}

	/**
	 * Set default params data. This values will be send together with any other event params.
	 */
	fun setDefaultParameters(bundle: Bundle) {
		// Firebase adds these params to later events, and the same Bundle is also kept in
		// defaultParameters.
		Firebase.analytics.setDefaultEventParameters(bundle)
		defaultParameters = bundle
	}

}
