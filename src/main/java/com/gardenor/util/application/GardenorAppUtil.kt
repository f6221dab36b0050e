/*
 * Reads app descriptions from the all_apps array resource. Each entry there points to a nested
 * typed array that holds the name, package name and icon at indices 0 to 2, plus an optional
 * default host at index 3. Package names are read once into a list whose positions match all_apps.
 * A package lookup therefore becomes an index into all_apps, and only that entry is then turned
 * into a GardenorApp. Every typed array is recycled after its values are read.
 */
@file:JvmName("GardenorAppUtil")

package com.gardenor.util.application

import android.annotation.SuppressLint
import android.content.Context
import androidx.annotation.ArrayRes
import com.gardenor.util.R
import com.gardenor.util.collection.ContextInitializedValue

@SuppressLint("ResourceType")
private val packageNames = ContextInitializedValue { context ->
    context.resources.run {
        val appsArray = obtainTypedArray(R.array.all_apps)
        // Positions must stay aligned with all_apps, so an entry with no string at index 1 is kept
        // as null rather than dropped.
        List(appsArray.length()) {
            val appArray = obtainTypedArray(appsArray.getResourceId(it, 0))
            val packageName = appArray.getString(1)
            appArray.recycle()
            packageName
        }.also { appsArray.recycle() }
    }
}

@SuppressLint("ResourceType")
private fun Context.createGardenorApp(@ArrayRes arrayResId: Int): GardenorApp? {
    // getResourceId returns 0 for a missing or non-resource entry, which yields null instead of an
    // app.
    return if (arrayResId == 0) null else resources.run {
        val array = obtainTypedArray(arrayResId)
        // requireNotNull throws IllegalArgumentException when the name or package name is absent.
        val name = requireNotNull(array.getString(0)) { "No string for provided index" }
        val packageName = requireNotNull(array.getString(1)) { "No string for provided index" }
        val icon = array.getResourceId(2, 0)
        // The fourth entry is optional
        val defaultHost =
            array.takeUnless { it.length() < 4 }?.getString(3)
        GardenorApp(name, packageName, icon, defaultHost).apply {
            array.recycle()
        }
    }
}

fun Context.getGardenorApp(packageName: String): GardenorApp? {
    return packageNames[this].indexOf(packageName).let { index ->
        if (index < 0) {
            null
        } else {
            resources.run {
                val appsArray = obtainTypedArray(R.array.all_apps)
                createGardenorApp(appsArray.getResourceId(index, 0)).also {
                    appsArray.recycle()
                }
            }
        }
    }
}

val Context.gardenorApps: List<GardenorApp>
    get() {
        return resources.run {
            val appsArray = obtainTypedArray(R.array.all_apps)
            mutableListOf<GardenorApp>().apply {
                repeat(appsArray.length()) {
                    // Entries whose id is 0 are skipped, so the list can be shorter than all_apps.
                    createGardenorApp(appsArray.getResourceId(it, 0))?.let { add(it) }
                }
                appsArray.recycle()
            }
        }
    }
