package com.gardenor.util.application

import android.content.Context

/**
 * Helpers to easily describe current gardenor app
 */
object Listing {

    /**
     * Get a package simplified (for Gardenor app) using its package name
     */
    fun getGardenorApp(context: Context, packageName: String): GardenorApp? = context.getGardenorApp(packageName)

    /**
     * Get all installed Gardenor apps.
     */
    fun getGardenorApps(context: Context): List<GardenorApp> = context.gardenorApps

}
