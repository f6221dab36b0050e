/*
 * Builds hits of type "FA" for events, screen views and user profile values, and sends each
 * through Logging.log. Event and screen hits merge FAFeature.defaultParameters with the builder's
 * params in a Bundle, then flatten it into attribute pairs.
 */
package com.gardenor.analytics.logging

import android.os.Bundle
import com.gardenor.analytics.firebase.FAEventBuilder
import com.gardenor.analytics.firebase.FAFeature
import com.gardenor.analytics.firebase.FAScreenBuilder

const val FIREBASE_ANALYTICS_HIT_TYPE = "FA"

const val FIREBASE_EVENT_TYPE = "event"
const val FIREBASE_SCREEN_TYPE = "screen"
const val FIREBASE_USER_PROFILE_TYPE = "user_profile"

fun FAEventBuilder.log() {
  Logging.log(
    Hit(
      FIREBASE_ANALYTICS_HIT_TYPE,
      Message(
        type = FIREBASE_EVENT_TYPE,
        label = name,
        attributes = Bundle()
          .apply {
            putAll(FAFeature.defaultParameters)
            // Runs after the defaults, so any params key with the same name replaces the default
            // value.
            putAll(params)
          }
          .toAttributes()
      )
    )
  )
}

/**
 * The label is the className passed in, which may be null.
 */
fun FAScreenBuilder.logScreen(className: String?) {
  Logging.log(
    Hit(
      FIREBASE_ANALYTICS_HIT_TYPE,
      Message(
        type = FIREBASE_SCREEN_TYPE,
        label = className,
        attributes = Bundle()
          .apply {
            putAll(FAFeature.defaultParameters)
            putAll(params)
          }
          .toAttributes()
      )
    )
  )
}

/**
 * The label joins key and value with a colon, so key "tier" with a null value becomes "tier:null".
 */
fun FAFeature.logUserProfile(key: String, value: String?) {
  Logging.log(
    Hit(
      FIREBASE_ANALYTICS_HIT_TYPE,
      Message(
        type = FIREBASE_USER_PROFILE_TYPE,
        label = "$key:$value"
      )
    )
  )
}
