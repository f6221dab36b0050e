/*
 * Supplies the Cast framework with its options: launches use the device's current default locale
 * and the receiver application ID given below.
 */
package com.gardenor.core.player.base

import android.content.Context
import com.google.android.gms.cast.LaunchOptions
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider
import java.util.Locale

class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions {
        val launchOptions = LaunchOptions.Builder()
            .setLocale(Locale.getDefault())
            .build()
        return CastOptions.Builder()
            .setReceiverApplicationId("CC1AD845") //Default receiver
            .setLaunchOptions(launchOptions)
            .build()
    }


    /**
     * Returning null means no additional session providers are added.
     */
    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? = null
}
