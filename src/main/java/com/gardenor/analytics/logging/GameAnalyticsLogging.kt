/*
 * Java sees these functions as static methods of GameAnalyticsLogging. The label joins the tag's
 * identifiers with ":", so "a" and "b" become "a:b", and dimensions "01" to "03" come from
 * GameAnalyticsIdentifiers.
 */
@file:JvmName("GameAnalyticsLogging")

package com.gardenor.analytics.logging

import b3.GameAnalyticsIdentifiers
import com.gardenor.analytics.gameanalytics.event.GameAnalyticsEventTag
import java.io.IOException

const val GAME_ANALYTICS_HIT_TYPE = "GameAnalytics"

@Throws(IOException::class)
fun GameAnalyticsEventTag.log() {
  Logging.log(
    Hit(
      GAME_ANALYTICS_HIT_TYPE,
      Message(
        type = type,
        label = identifiers.asSequence().joinToString(":"),
        dimens = listOf(
          "01" to GameAnalyticsIdentifiers.first(),
          "02" to GameAnalyticsIdentifiers.second(),
          "03" to GameAnalyticsIdentifiers.third()
        )
      )
    )
  )
}
