/*
 * Turns player objects into hits of type "EStat" and passes them to Logging.log. Audience hits
 * carry the serial number and custom data. Streaming hits carry the playback state name plus two
 * lists of named string pairs that are filled from the tag's fields.
 */
package com.gardenor.analytics.logging

import player.api.PlaybackListener
import player.api.StreamingTag
import player.api.StreamingTag.PlaybackState

const val MEDIAMETRIE_EVENT_TYPE = "EStat"

/**
 * Category is "serial:" plus serialNumber, and customData goes in as the action.
 */
fun PlaybackListener.log() {
  Logging.log(
    Hit(
      MEDIAMETRIE_EVENT_TYPE,
      Message(
        type = "audience",
        category = "serial:${serialNumber}",
        action = customData
      )
    )
  )
}

/**
 * With the default position of 0, the tracker's position is used. For example, -5 with a tracker
 * at 120 logs "120", and with no tracker it logs "0".
 */
fun StreamingTag.log(
  streamingEvent: PlaybackState,
  position: Int = 0
) {
  // A non-positive position falls back to the tracker's position
  val currentPosition = position.takeIf { it > 0 } ?: positionTracker?.position ?: 0
  // Numeric fields are turned into strings with toString, because both lists hold only string
  // pairs.
  Logging.log(
    Hit(
      MEDIAMETRIE_EVENT_TYPE,
      Message(
        type = "streaming",
        category = "serial:$serialNumber",
        label = streamingEvent.name,
        dimens = listOf(
          "level1" to manifestUrl,
          "level2" to licenseKey,
          "level3" to caption,
          "level4" to contentId,
          "level5" to adTagUrl,
          "mediaGenre" to mediaName,
          "mediaProvider" to sessionId
        ),
        attributes = listOf(
          "mediaName" to adTag,
          "mediaVolume" to playbackPosition.toString(),
          "mediaUrl" to streamUrl,
          "mediaLength" to length.toString(),
          "position" to currentPosition.toString()
        )
      )
    )
  )
}
