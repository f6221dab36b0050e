package com.gardenor.analytics.logging.models

import com.gardenor.analytics.logging.Hit as LoggingHit
import com.gardenor.analytics.logging.hitJson

/**
 * Mutable form of [com.gardenor.analytics.logging.Hit] for the Java loggers: the hit type, then
 * its message.
 */
class Hit(@JvmField var type: String) {
    @JvmField var message: Message? = null

    /**
     * The hit as JSON, with the app, version and device of the logging component, ready for
     * Logging.log.
     */
    fun toJson(): String =
        hitJson.encodeToString(LoggingHit.serializer(), LoggingHit(type, (message ?: Message()).toMessage()))
}
