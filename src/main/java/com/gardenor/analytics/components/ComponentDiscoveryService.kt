package com.gardenor.analytics.components

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Never started nor bound: its manifest entry lists the analytics components in its meta-data
 * (class name to core_analytics_component_key), which ComponentRegistrar reads.
 */
class ComponentDiscoveryService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
