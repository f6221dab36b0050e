package com.gardenor.analytics.logging

import com.gardenor.analytics.components.ComponentRegistrar
import com.gardenor.analytics.components.LoggingComponent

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
}
