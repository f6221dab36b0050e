/*
 * Holds a shared sentinel object and the BaseLogging component, fetched from the component
 * registry on first use.
 */
package com.gardenor.analytics.logging

import com.gardenor.analytics.components.ComponentRegistrar

internal val NULL = Any()

internal val baseLoggingComponent: BaseLoggingComponent by lazy {
    ComponentRegistrar.getComponent("BaseLogging") as BaseLoggingComponent
}
