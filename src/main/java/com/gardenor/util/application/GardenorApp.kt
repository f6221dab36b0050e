/*
 * Describes an app by name, package name, icon resource and optional tracked link. It passes
 * install, running, launch and store requests to Context extension functions keyed by packageName.
 */
package com.gardenor.util.application

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

data class GardenorApp @JvmOverloads constructor(
    var name: String,
    var packageName: String,
    @DrawableRes var iconResId: Int,
    var trackedUrl: String? = null
) {
    fun getIcon(context: Context): Drawable? = ContextCompat.getDrawable(context, iconResId)

    fun isInstalled(context: Context): Boolean {
        return context.isAppInstalled(packageName)
    }

    fun isRunning(context: Context): Boolean {
        return context.isCurrentApp(packageName)
    }

    fun launch(context: Context): Boolean {
        return context.launchApp(packageName)
    }

    @JvmOverloads
    fun launchPlaystore(context: Context, parameters: CampaignParameters? = null) {
        context.launchPlayStore(packageName, parameters)
    }

    @JvmOverloads
    fun launchTrackedPlaystore(context: Context, parameters: CampaignParameters? = null) {
        // Copied into a local val so the smart cast after the null/blank check holds, because the
        // property is a mutable var.
        val trackedUrl = this.trackedUrl

        // A null, empty or whitespace-only link falls back to the plain store launch with the
        // given parameters. Otherwise the parameters are ignored and the link is opened with an
        // ACTION_VIEW intent.
        if (trackedUrl.isNullOrBlank()) {
            launchPlaystore(context, parameters)
        } else {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(trackedUrl)))
        }
    }
}
