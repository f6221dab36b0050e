/*
 * Boolean-typed SharedPrefDelegate: it hands a context source, an optional file name, a key and a
 * default to the superclass and overrides its read and write with getBoolean and putBoolean.
 */
package com.gardenor.util.application

import android.content.Context
import android.content.SharedPreferences

internal class BooleanPrefDelegate<R>: SharedPrefDelegate<R, Boolean> {

    constructor(
        contextProvider: (R) -> Context,
        prefFileName: String? = null,
        key: String? = null,
        defaultValue: Boolean = false
    ) : super(contextProvider, prefFileName, key, defaultValue)

    /**
     * Wraps a fixed Context in a lambda, so the receiver is ignored.
     */
    constructor(
        context: Context,
        prefFileName: String? = null,
        key: String? = null,
        defaultValue: Boolean = false
    ) : this({ context }, prefFileName, key, defaultValue)

    /**
     * A missing key reads as defaultValue.
     */
    override fun SharedPreferences.getValue(key: String): Boolean =
            getBoolean(key, defaultValue)

    override fun SharedPreferences.Editor.putValue(
            key: String,
            value: Boolean
    ): SharedPreferences.Editor =
            putBoolean(key, value)
}
