/*
 * Holds process-wide analytics settings: a debug flag that other calls use as a default, and an
 * optional logging hook that can only be written through its setter.
 */
package com.gardenor.analytics

import com.gardenor.analytics.logging.AnalyticsLogging

object TagConfig {
    @JvmField var DEBUG = false

    internal var logging: AnalyticsLogging? = null
        private set
    @JvmStatic val isAnalyticsLoggingSet: Boolean get() = logging != null
    fun setAnalyticsLogging(logging: AnalyticsLogging){
        this.logging = logging
    }
}
