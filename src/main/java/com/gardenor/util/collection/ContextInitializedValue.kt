/*
 * Holds one value built from the first Context given to get. Double-checked locking makes
 * concurrent first calls build it once, and later contexts are ignored.
 */
package com.gardenor.util.collection

import android.content.Context

class ContextInitializedValue<T>(private val creator: (Context) -> T) {
    @Volatile
    private var instance: T? = null
    private val mutex = Any()

    operator fun get(context: Context): T {
        return instance ?: synchronized(mutex) {
            instance ?: creator(context).also { instance = it }
        }
    }
}
