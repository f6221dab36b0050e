/*
 * Exposes faTag() to Java as FirebaseAnalyticsUtil.faTag(), building a new FAFeature on each call.
 */
@file:JvmName("FirebaseAnalyticsUtil")

package com.gardenor.analytics

import com.gardenor.analytics.firebase.FAFeature

fun faTag(): FAFeature = FAFeature()
