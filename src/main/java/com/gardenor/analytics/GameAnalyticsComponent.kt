/*
 * Reads analytics keys and settings from resources and applies them through calls on e_2. init
 * does nothing when either key is blank. Otherwise it loads the build name, currencies, item types
 * and custom dimension arrays and hands them to configure. configure applies the settings first.
 * It then defers e_2.H with the keys until the first activity is created. For manual sessions, it
 * also hooks the process foreground and background events.
 */
package com.gardenor.analytics

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import b3.a_2
import com.gardenor.analytics.components.Component
import com.gardenor.analytics.gameanalytics.R
import com.gardenor.util.application.versionName
import com.gardenor.util.application.DefaultLifecycleCallbacksAdapter
import java.util.concurrent.atomic.AtomicBoolean
import v2.e_2

class GameAnalyticsComponent : Component {
    override val name: String
        get() = NAME

    /**
     * Each call registers its own activity callback and, for manual sessions, its own process
     * observer.
     */
    @Synchronized
    internal fun configure(
        context: Context,
        key: String,
        secretKey: String,
        buildName: String,
        currencies: Array<String> = arrayOf(),
        itemTypes: Array<String> = arrayOf(),
        customDims: Array<Array<String>> = emptyArray(),
        useAutomaticSessionHandling: Boolean = false
    ) {
        // Receives true when sessions are handled manually, that is, the negation of
        // useAutomaticSessionHandling.
        e_2.V(!useAutomaticSessionHandling)
        e_2.D(buildName)
        e_2.B(*currencies)
        e_2.C(*itemTypes)
        // Only the first three dimension arrays are used, mapped by position to y, z and A. For
        // example, five entries apply indices 0 to 2 and drop the rest, and an empty array applies
        // none.
        customDims.asSequence().take(3).forEachIndexed { index: Int, it: Array<String> ->
            when (index) {
                0 -> e_2.y(*it)
                1 -> e_2.z(*it)
                2 -> e_2.A(*it)
            }
        }
        // Uses the global flag as AnalyticsInitializer set it before components were initialized.
        e_2.W(TagConfig.DEBUG)
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(object :
            DefaultLifecycleCallbacksAdapter() {
            // This makes the keys pass only once, on the first activity created after
            // registration. Activities created earlier never trigger it.
            private val init = AtomicBoolean()

            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                if (init.compareAndSet(false, true)) {
                    e_2.H(activity, key, secretKey)
                }
            }
        })
        if (!useAutomaticSessionHandling) {
            // Manual session handling, tied to the app going to the foreground and the background
            ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onStart(owner: LifecycleOwner) {
                    // Calls e_2.X on a return to the foreground only when a_2.N() is true and
                    // a_2.R() is false.
                    if (a_2.N() && !a_2.R()) {
                        e_2.X()
                    }
                }

                override fun onStop(owner: LifecycleOwner) {
                    // Every move to the background calls e_2.G, with no guard like the one in
                    // onStart.
                    e_2.G()
                }
            })
        }
    }

    override fun init(context: Context) {
        val key = context.getString(R.string.core_analytics_game_analytics_key)
        val secretKey = context.getString(R.string.core_analytics_game_analytics_secret_key)
        // Without both keys, nothing is configured and no callbacks or observers are registered.
        if (key.isNotBlank() && secretKey.isNotBlank()) {
            val buildName = context.versionName
            val currencies =
                context.resources.getStringArray(R.array.core_analytics_game_analytics_currencies)
            val itemTypes =
                context.resources.getStringArray(R.array.core_analytics_game_analytics_item_types)
            val customDimsArray =
                context.resources.obtainTypedArray(R.array.core_analytics_game_analytics_custom_dims)
            // Each custom-dims entry is read as a reference to another string array resource. For
            // example, a typed array with two items yields two string arrays.
            val customDims: Array<Array<String>> = Array(customDimsArray.length()) { index ->
                context.resources.getStringArray(customDimsArray.getResourceId(index, 0))
            }
            // The TypedArray is recycled only after every resource id has been read from it.
            customDimsArray.recycle()
            configure(
                context = context,
                key = key,
                secretKey = secretKey,
                buildName = buildName,
                currencies = currencies,
                itemTypes = itemTypes,
                customDims = customDims,
                useAutomaticSessionHandling = context.resources.getBoolean(R.bool.core_analytics_game_analytics_use_automatic_session),
            )
        }
    }

    companion object {
        const val NAME = "GameAnalytics"
    }
}
