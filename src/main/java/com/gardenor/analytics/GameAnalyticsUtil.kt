/*
 * Public entry points for this component. configureGameAnalytics looks up the registered component
 * by name and forwards its arguments to configure. gameTag returns the GameAnalyticsFeature
 * object.
 */
@file:JvmName("GameAnalyticsUtil")

package com.gardenor.analytics

import android.content.Context
import com.gardenor.analytics.components.ComponentRegistrar
import com.gardenor.analytics.gameanalytics.GameAnalyticsFeature

/**
 * Lets callers configure with values supplied at runtime instead of through the resource-driven
 * init. The cast throws if the lookup does not yield a GameAnalyticsComponent.
 */
fun configureGameAnalytics(
    context: Context,
    key: String,
    secretKey: String,
    buildName: String,
    currencies: Array<String> = emptyArray(),
    itemTypes: Array<String> = emptyArray(),
    customDims: Array<Array<String>> = emptyArray(),
    useAutomaticSessionHandling: Boolean = false
) {
    (ComponentRegistrar.getComponent(GameAnalyticsComponent.NAME) as GameAnalyticsComponent).configure(
        context = context,
        key = key,
        secretKey = secretKey,
        buildName = buildName,
        currencies = currencies,
        itemTypes = itemTypes,
        customDims = customDims,
        useAutomaticSessionHandling = useAutomaticSessionHandling
    )
}

fun gameTag(): GameAnalyticsFeature = GameAnalyticsFeature
