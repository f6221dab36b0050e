/*
 * Runs at app startup to look up the app's EasyRateHelper through HelperProvider and hand it to
 * the EasyRateManager singleton. It declares no dependencies, and any Exception from the lookup or
 * from init is logged as a warning instead of stopping startup.
 */
package com.gardenor.core.rate

import android.content.Context
import android.util.Log
import androidx.startup.Initializer
import com.gardenor.core.helper.HelperProvider
import com.gardenor.core.rate.manager.EasyRateHelper
import com.gardenor.core.rate.manager.EasyRateManager

class RatingInitializer : Initializer<Unit> {

    override fun create(context: Context) {
        try {
            val helper = HelperProvider.get(context).getHelper(EasyRateHelper::class.java)
            EasyRateManager.get(context).init(helper)
        }
        catch (t: Exception) {
            Log.w(TAG, "Unable to initialize rate manager", t)
        }
    }

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()

    private companion object {
        private const val TAG = "RatingInitializer"
    }
}
