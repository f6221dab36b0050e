package com.gardenor.util.application

import android.content.Context
import android.content.SharedPreferences

import androidx.preference.PreferenceManager

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal sealed class SharedPrefDelegate<in R, T>(contextProvider: (R) -> Context,
                                                  private val prefFileName: String? = null,
                                                  protected val key: String? = null,
                                                  protected val defaultValue: T)
    : ReadWriteProperty<R, T>
{
    private var _contextProvider: ((R) -> Context)? = contextProvider

    // Use double-checked locking for the prefs value
    @Volatile
    private var _prefs: Any? = UNITIALIZED_VALUE

    abstract fun SharedPreferences.getValue(key: String): T
    abstract fun SharedPreferences.Editor.putValue(key: String, value: T): SharedPreferences.Editor

    override fun getValue(thisRef: R, property: KProperty<*>): T {
        return getPreferences(thisRef).getValue(key ?: property.name) ?: defaultValue
    }
    override fun setValue(thisRef: R, property: KProperty<*>, value: T) {
        val editor = getPreferences(thisRef).edit()
        editor.putValue(key ?: property.name, value)
        editor.apply()
    }

    fun getPreferences(thisRef: R): SharedPreferences {
        val _v1 = _prefs
        if (_v1 !== UNITIALIZED_VALUE) {
            return _v1 as SharedPreferences
        }

        return synchronized(this) {
            val _v2 = _prefs
            if (_v2 !== UNITIALIZED_VALUE) {
                _v2 as SharedPreferences
            } else {
                contextProvider.invoke(thisRef).let { context ->
                    val preferences = prefFileName?.let { context.getSharedPreferences(it, Context.MODE_PRIVATE) }
                            ?: PreferenceManager.getDefaultSharedPreferences(context)
                    _prefs = preferences
                    _contextProvider = null
                    preferences
                }
            }
        }
    }

    private val contextProvider: (R) -> Context get() = requireNotNull(_contextProvider)
}
