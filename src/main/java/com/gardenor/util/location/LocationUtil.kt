/*
 * Reports true when either the GPS or the network location provider is enabled on the device.
 */
@file:JvmName("LocationUtil")

package com.gardenor.util.location

import android.content.Context
import android.location.LocationManager
import androidx.core.content.ContextCompat.getSystemService

fun Context.isGPSActivated(): Boolean {
    val locationManager = getSystemService(this, LocationManager::class.java)

    // If no LocationManager is returned, both comparisons are false, so the result is false
    // instead of throwing.
    return (locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true
            || locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) == true)
}
