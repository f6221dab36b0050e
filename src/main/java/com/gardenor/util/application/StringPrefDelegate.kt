/*
 * Binds a nullable String to a SharedPreferences entry through SharedPrefDelegate, reading with
 * getString and writing with putString.
 */
package com.gardenor.util.application

import android.content.Context
import android.content.SharedPreferences

internal class StringPrefDelegate<in R> : SharedPrefDelegate<R, String?> {

    constructor(contextProvider: (R) -> Context, prefFileName: String? = null, key: String? = null, defaultValue: String? = null)
            : super(contextProvider, prefFileName, key, defaultValue)

    /**
     * Wraps a fixed Context in a provider that ignores the receiver.
     */
    constructor(context: Context, prefFileName: String? = null, key: String? = null, defaultValue: String? = null)
            : this({ context }, prefFileName, key, defaultValue)

    /**
     * A missing key yields defaultValue, which may itself be null.
     */
    override fun SharedPreferences.getValue(key: String): String? = getString(key, defaultValue)
    override fun SharedPreferences.Editor.putValue(key: String, value: String?): SharedPreferences.Editor = putString(key, value)
}
