package com.gardenor.analytics.logging

import com.gardenor.analytics.components.ComponentRegistrar
import com.gardenor.analytics.components.LoggingComponent
import kotlinx.serialization.json.Json

/** JSON form of the hits handed over as text (see models.Hit). */
internal val hitJson = Json { ignoreUnknownKeys = true }

object Logging {
    @JvmStatic
    fun log(hit: Hit) {
        // Every registered LoggingComponent gets the hit; with none registered it is dropped.
        for (component in ComponentRegistrar.allComponents) {
            if (component is LoggingComponent) {
                component.log(hit)
            }
        }
    }

    /**
     * Logs a hit given as JSON, as the Java loggers write it.
     */
    @JvmStatic
    fun log(json: String) {
        log(hitJson.decodeFromString(Hit.serializer(), json))
    }
}
