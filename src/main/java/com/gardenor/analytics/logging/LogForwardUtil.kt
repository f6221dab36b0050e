/*
 * Reads and writes the forwarding host on the LogForwardComponent registered under its name.
 * getHost falls back to a string resource and stores it, while setHost adds a trailing slash and
 * parses the address, leaving host null on failure.
 */
@file:JvmName("LogForwardUtil")

package com.gardenor.analytics.logging

import android.util.Log
import com.gardenor.analytics.R
import com.gardenor.analytics.components.ComponentRegistrar
import okhttp3.HttpUrl.Companion.toHttpUrl

private fun component() = ComponentRegistrar.getComponent(LogForwardComponent.NAME) as LogForwardComponent

fun Logging.getHost(): String {
    val component = component()
    val url = component.host?.toString()
    return if (url == null) {
        // Reads context, so the component's init must already have run.
        component.context.getString(R.string.analytics_logging_address_server).also {
            setHost(it)
        }
    } else url
}

fun Logging.setHost(host: String) {
    val component = component()
    component.host = try {
        component.isErrorLogged = true
        (if (host.last() != '/') "$host/"
        else host).toHttpUrl()
    } catch (e: Exception) {
        if (component.isErrorLogged) {
            component.isErrorLogged = false
            Log.w(LogForwardComponent.TAG, "Error while logging tag", e)
        }
        null
    }
}
