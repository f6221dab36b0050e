/*
 * Moves key-value pairs between one internal Bundle and intents, activities, fragments,
 * saved-state handles or other bundles. Each from call merges values into the bundle and returns
 * the manager as its subtype T, so calls can be chained. Each into call writes the collected
 * values out.
 */
package com.gardenor.util.bundle

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import com.gardenor.util.parcel.putValue

/**
 * T must be the subclass itself, because from casts this to T without a check.
 */
abstract class BaseBundleManager<T : BaseBundleManager<T>> {
    var bundle = Bundle()
        internal set

    fun from(intent: Intent): T = from(intent.extras)

    fun into(intent: Intent) {
        intent.putExtras(bundle)
    }

    fun from(activity: Activity): T = from(activity.intent?.extras)

    fun into(activity: Activity) {
        activity.intent.putExtras(bundle)
    }

    fun from(fragment: Fragment): T = from(fragment.arguments)

    /**
     * A fragment without arguments first gets a new Bundle, so the copied values stay attached to
     * it.
     */
    fun into(fragment: Fragment) {
        (fragment.arguments ?: Bundle().also(fragment::setArguments)).putAll(bundle)
    }

    fun from(handle: SavedStateHandle?): T {
        handle?.let { savedStateHandle ->
            savedStateHandle.keys().forEach {
                bundle.putValue(it, savedStateHandle[it])
            }
        }
        @Suppress("UNCHECKED_CAST")
        return this as T
    }


    fun into(handle: SavedStateHandle) {
        bundle.keySet().forEach { key ->
            handle[key] = bundle[key]
        }
    }

    fun from(bundle: Bundle?): T {
        bundle?.let(this.bundle::putAll)
        @Suppress("UNCHECKED_CAST")
        return this as T
    }

    fun into(bundle: Bundle) {
        bundle.putAll(this.bundle)
    }
}
