/*
 * A serializable record of one analytics hit.
 */
package com.gardenor.analytics.logging

import kotlinx.serialization.Serializable

@Serializable
data class Hit(
  val type: String,
  val version: String,
  val appName: String,
  val message: Message,
  val deviceId: String?,
  val os: String
) {

  /**
   * The remaining fields are read from baseLoggingComponent when the hit is constructed, and os is
   * always "Android" on this path.
   */
  constructor(type: String, message: Message) : this(
    type = type,
    version = baseLoggingComponent.appVersion,
    appName = baseLoggingComponent.appName,
    message = message,
    deviceId = baseLoggingComponent.deviceId,
    os = "Android"
  )
}
