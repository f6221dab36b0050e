/*
 * Binds a String set to a SharedPreferences entry through SharedPrefDelegate, using an empty set
 * as the default.
 */
package com.gardenor.util.application

import android.content.Context
import android.content.SharedPreferences

internal class StringSetPrefDelegate<in R> : SharedPrefDelegate<R, Set<String>?> {

    constructor(contextProvider: (R) -> Context, prefFileName: String? = null, key: String? = null, defaultValue: Set<String> = emptySet())
            : super(contextProvider, prefFileName, key, defaultValue)

    /**
     * Wraps a fixed Context in a provider that ignores the receiver.
     */
    constructor(context: Context, prefFileName: String? = null, key: String? = null, defaultValue: Set<String> = emptySet())
            : this({ context }, prefFileName, key, defaultValue)

    /**
     * orEmpty turns a null result into an empty set, so reads never return null even though the
     * declared type allows it.
     */
    override fun SharedPreferences.getValue(key: String): Set<String>? = getStringSet(key, defaultValue).orEmpty()
    /**
     * Per SharedPreferences.Editor, passing a null value removes the key.
     */
    override fun SharedPreferences.Editor.putValue(key: String, value: Set<String>?): SharedPreferences.Editor = putStringSet(key, value)
}
