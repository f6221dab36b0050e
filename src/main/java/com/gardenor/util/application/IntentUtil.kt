@file:JvmName("IntentUtil")

package com.gardenor.util.application

import android.content.Context
import android.content.Intent

/*
 * A collection of useful methods related to android intent module.
 */

/**
 * Get all activities which can perform the provided intent and return it as a resolve info list.
 *
 * @param intent - intent to be analyzed
 * @return list of activities info which can perform an intent
 */
fun getOpeningActivities(context: Context, intent: Intent) = context.getOpeningActivities(intent)

/**
 * Return true if the Intent is available and fired without any problem (permission, not found, etc.)
 * returns false otherwise.
 *
 * @param ctx the application context
 * @param intent intent to execute
 * @return true if intent is successfully fired, false otherwise
 */
fun isIntentAvailable(ctx: Context, intent: Intent) = ctx.isIntentAvailable(intent)
