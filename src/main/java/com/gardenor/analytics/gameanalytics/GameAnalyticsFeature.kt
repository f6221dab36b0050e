/*
 * Builds GameAnalytics event tags from plain arguments, apart from setCustomDimension, which calls
 * the tracker at once. Business events come in two forms: one carries the store receipt and
 * signature with viaStore true, and the other uses viaStore false. The shorter progression
 * overloads fill the missing levels and score with null and forward to the five-argument form.
 */
package com.gardenor.analytics.gameanalytics

import com.gardenor.analytics.gameanalytics.event.GameAnalyticsBusinessEventTag
import com.gardenor.analytics.gameanalytics.event.GameAnalyticsDesignEventTag
import com.gardenor.analytics.gameanalytics.event.GameAnalyticsEventTag
import com.gardenor.analytics.gameanalytics.event.GameAnalyticsProgressionEventTag
import com.gardenor.analytics.gameanalytics.event.GameAnalyticsResourceEventTag
import v2.GameAnalyticsTracker
import v2.ProgressionStatus

object GameAnalyticsFeature {

	fun setCustomDimension(index: Int, value: String?) {
		// Only indexes 1 to 3 map to tracker slots. For example, 0 or 4 throws
		// IllegalArgumentException, while a null value is passed through as given.
		when (index) {
			1 -> GameAnalyticsTracker.setCustomDimension01(value)
			2 -> GameAnalyticsTracker.setCustomDimension02(value)
			3 -> GameAnalyticsTracker.setCustomDimension03(value)
			else -> throw IllegalArgumentException("Custom dimension index is $index but should be between 1 and 3")
		}
	}

	/**
	 * Store purchase: receipt and signature go into the tag with viaStore true, and either may be
	 * null.
	 */
	@JvmOverloads
	fun business(
		currency: String,
		amount: Int,
		itemType: String,
		itemId: String,
		cartType: String = "",
		receipt: String?,
		signature: String?,
	): GameAnalyticsEventTag = GameAnalyticsBusinessEventTag(
		currency = currency,
		amount = amount,
		itemType = itemType,
		itemId = itemId,
		cartType = cartType,
		viaStore = true,
		receipt = receipt,
		signature = signature,
	)

	/**
	 * Purchase without store data: viaStore is false and no receipt or signature is passed.
	 */
	@JvmOverloads
	fun business(
		currency: String,
		amount: Int,
		itemType: String,
		itemId: String,
		cartType: String = "",
	): GameAnalyticsEventTag = GameAnalyticsBusinessEventTag(
		currency = currency,
		amount = amount,
		itemType = itemType,
		itemId = itemId,
		cartType = cartType,
		viaStore = false,
	)

	/**
	 * Varargs form with no value. For example, design("level", "start") becomes a design tag with
	 * components ["level", "start"] and value null.
	 */
	@JvmOverloads
	fun design(vararg components: String): GameAnalyticsEventTag = design(components = components, value = null)

	/**
	 * Takes the components as an array so that an optional numeric value can go with them.
	 */
	fun design(
		components: Array<out String>,
		value: Double? = null,
	): GameAnalyticsEventTag =
		GameAnalyticsDesignEventTag(components = components, value = value)

	/**
	 * Arguments go by position in the order itemType, currency, id, amount, so swapping two
	 * strings is not caught by the compiler.
	 */
	@JvmOverloads
	fun resource(
		itemType: String,
		currency: String,
		id: String,
		amount: Int,
	): GameAnalyticsEventTag =
		GameAnalyticsResourceEventTag(
			itemType,
			currency,
			id,
			amount,
		)

	/**
	 * Single-level progression, with the second and third levels and the score set to null.
	 */
	@JvmOverloads
	fun progression(
		status: ProgressionStatus,
		progression01: String,
	): GameAnalyticsEventTag =
		progression(status, progression01, null, null, null)

	@JvmOverloads
	fun progression(
		status: ProgressionStatus,
		progression01: String,
		progression02: String?,
	): GameAnalyticsEventTag =
		progression(status, progression01, progression02, null, null)

	@JvmOverloads
	fun progression(
		status: ProgressionStatus,
		progression01: String,
		progression02: String?,
		progression03: String?,
	): GameAnalyticsEventTag =
		progression(status, progression01, progression02, progression03, null)

	/**
	 * This is the only progression overload that builds the tag, and the shorter ones forward
	 * here.
	 */
	@JvmOverloads
	fun progression(
		status: ProgressionStatus,
		progression01: String,
		progression02: String?,
		progression03: String?,
		score: Double?,
	): GameAnalyticsEventTag =
		GameAnalyticsProgressionEventTag(
			status = status,
			progression01 = progression01,
			progression02 = progression02,
			progression03 = progression03,
			score = score
		)
}
