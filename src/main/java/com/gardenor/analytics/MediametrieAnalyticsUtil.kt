/*
 * Top-level e-stat entry points. estatTag builds a new feature. Init, the enabled flag and the
 * initialized state each look up the registrar entry named "Médiamétrie" on every call, so
 * discovery must have run first.
 */
package com.gardenor.analytics

import android.content.Context
import androidx.annotation.RestrictTo
import com.gardenor.analytics.components.ComponentRegistrar
import com.gardenor.analytics.mediametrie.EStatFeature

private fun component() = ComponentRegistrar.getComponent<EstatAnalyticsComponent>("Médiamétrie")

fun estatTag() = EStatFeature()
fun initEstatAnalytics(context: Context,  key: String?=null, debug: Boolean=TagConfig.DEBUG) = component().init(context,key, debug)
@get:RestrictTo(RestrictTo.Scope.LIBRARY_GROUP) var isEstatAnalyticsEnabled: Boolean get() = component().isEnabled; @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP) set(value) { component().isEnabled = value }
val isEstatAnalyticsInitialized get() = component().isInitialized
