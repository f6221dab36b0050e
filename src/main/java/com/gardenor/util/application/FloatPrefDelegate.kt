/*
 * Stores a Float property in SharedPreferences. The shared base class finds the preferences on
 * first use, picks the key as the given key or else the property name, and calls the two typed
 * hooks here.
 */
package com.gardenor.util.application

import android.content.Context
import android.content.SharedPreferences

internal class FloatPrefDelegate<R>(contextProvider: (R) -> Context,
                                   prefFileName: String? = null,
                                   key: String? = null,
                                   defaultValue: Float = 0f)
    : SharedPrefDelegate<R, Float>(contextProvider, prefFileName, key, defaultValue)
{
    /**
     * Wraps a fixed Context in a lambda that ignores the owner, so every owner shares that
     * Context.
     */
    constructor(context: Context,
                prefFileName: String? = null,
                key: String? = null,
                defaultValue: Float = 0f)
            : this({ context }, prefFileName, key, defaultValue)

    /**
     * A missing key reads as defaultValue, 0f unless one is passed.
     */
    override fun SharedPreferences.getValue(key: String): Float
        = getFloat(key, defaultValue)
    override fun SharedPreferences.Editor.putValue(key: String, value: Float): SharedPreferences.Editor
        = putFloat(key, value)
}
