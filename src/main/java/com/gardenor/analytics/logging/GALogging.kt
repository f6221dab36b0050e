/*
 * Maps GA tags to hits of type "GA". Event tags carry their category, action, label, dimensions
 * and metrics. Screen tags carry their name plus dimensions and metrics. Timing tags carry only
 * the type.
 */
package com.gardenor.analytics.logging

import com.gardenor.analytics.ga.GATag
import com.gardenor.analytics.ga.event.GAEventTag
import com.gardenor.analytics.ga.screen.GAScreenTag
import com.gardenor.analytics.ga.timing.GATimingTag

object GALogging {

  const val HIT_TYPE = "GA"
  const val EVENT_TYPE = "event"
  const val SCREEN_TYPE = "screenview"
  const val TIMING_TYPE = "timing"

  @JvmStatic
  fun log(tag: GATag) {
    var message: Message? = null

    // Any GATag that is not one of these three subtypes leaves message null.
    when (tag) {
      is GAEventTag -> message = Message(
        EVENT_TYPE,
        category = tag.category,
        action = tag.action,
        label = tag.label,
        dimens = tag.loggingDimens,
        metrics = tag.loggingMetrics
      )
      is GAScreenTag -> message = Message(
        SCREEN_TYPE,
        tag.screenName,
        dimens = tag.loggingDimens,
        metrics = tag.loggingMetrics
      )
      is GATimingTag -> message = Message(
        TIMING_TYPE
      )
    }

    // When message is null, nothing is logged.
    message?.let { Logging.log(Hit(HIT_TYPE, it)) }
  }

  /**
   * Flattens customDimens into string pairs with toAttributes.
   */
  private val GATag.loggingDimens: List<Pair<String, String>>
    get() = customDimens.toAttributes()

  private val GATag.loggingMetrics: List<Pair<String, String>>
    get() = metrics.toAttributes()
}
