/*
 * Backs Kotlin delegated properties with SharedPreferences, one key per property, for owners that
 * are a Context, a Fragment or a View. Each factory function builds a typed SharedPrefDelegate
 * subclass from a way to turn the owning object into a Context. The base class resolves the
 * preferences file on the first get or set, caches it, and then reads or writes a single key.
 * Subclasses supply only the typed read and write through the two abstract extension functions.
 * Reads fall back to the default value, and writes are applied asynchronously.
 */
package com.gardenor.util.application

import android.content.Context
import android.content.SharedPreferences
import android.view.View

import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal sealed class SharedPrefDelegate<in R, T>(contextProvider: (R) -> Context,
                                                  private val prefFileName: String? = null,
                                                  protected val key: String? = null,
                                                  protected val defaultValue: T)
    : ReadWriteProperty<R, T>
{
    /**
     * Needed only until the preferences are resolved, then cleared so the delegate stops holding
     * the lambda and anything it captures. It is non-null exactly while _prefs still holds
     * UNITIALIZED_VALUE.
     */
    private var _contextProvider: ((R) -> Context)? = contextProvider

    // Use double-checked locking for the prefs value
    @Volatile
    private var _prefs: Any? = UNITIALIZED_VALUE

    /**
     * Typed read and write that each subclass implements for the resolved key; the base class
     * never touches stored values directly.
     */
    abstract fun SharedPreferences.getValue(key: String): T
    abstract fun SharedPreferences.Editor.putValue(key: String, value: T): SharedPreferences.Editor

    /**
     * The key is the explicit one if given, else the property name, so `var count by
     * intPref<Foo>()` uses the key "count". A null result from the subclass read is replaced by
     * defaultValue.
     */
    override fun getValue(thisRef: R, property: KProperty<*>): T {
        return getPreferences(thisRef).getValue(key ?: property.name) ?: defaultValue
    }
    override fun setValue(thisRef: R, property: KProperty<*>, value: T) {
        val editor = getPreferences(thisRef).edit()
        editor.putValue(key ?: property.name, value)
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following get sees the new value without waiting for the write.
        editor.apply()
    }

    /**
     * Double-checked locking: the unlocked volatile read serves every call after the first, and
     * the lock is taken only while the value is still the sentinel.
     */
    fun getPreferences(thisRef: R): SharedPreferences {
        val _v1 = _prefs
        if (_v1 !== UNITIALIZED_VALUE) {
            return _v1 as SharedPreferences
        }

        return synchronized(this) {
            val _v2 = _prefs
            // Re-check under the lock, since another thread may have resolved the preferences
            // between the first check and acquiring the lock.
            if (_v2 !== UNITIALIZED_VALUE) {
                _v2 as SharedPreferences
            } else {
                // Only the first thisRef supplies the Context; later calls reuse the cached
                // preferences even if they come from a different owner. A named file is opened
                // with MODE_PRIVATE; otherwise the default shared preferences are used.
                contextProvider.invoke(thisRef).let { context ->
                    val preferences = prefFileName?.let { context.getSharedPreferences(it, Context.MODE_PRIVATE) }
                            ?: PreferenceManager.getDefaultSharedPreferences(context)
                    _prefs = preferences
                    // Cleared only after _prefs is set, so the getter below, which throws when the
                    // provider is null, is not reached again.
                    _contextProvider = null
                    preferences
                }
            }
        }
    }

    /**
     * requireNotNull throws IllegalArgumentException once the provider is cleared; getPreferences
     * calls this only while _prefs is the sentinel.
     */
    private val contextProvider: (R) -> Context get() = requireNotNull(_contextProvider)
}

/** Marks the preferences as not read yet. */
private object UNITIALIZED_VALUE

//
//  PREFERENCE - CONTEXT
//

fun <T> Context.boolPref(
    prefFileName: String? = null,
    key: String? = null,
    defaultValue: Boolean = false
): ReadWriteProperty<T, Boolean> = BooleanPrefDelegate(this, prefFileName, key, defaultValue)

/**
 * With no prefFileName, values live in the default shared preferences of this Context.
 */
fun <T> Context.floatPref(
    prefFileName: String? = null,
    key: String? = null,
    defaultValue: Float = 0f
): ReadWriteProperty<T, Float> = FloatPrefDelegate(this, prefFileName, key, defaultValue)

fun <T> Context.intPref(
    prefFileName: String? = null,
    key: String? = null,
    defaultValue: Int = 0
): ReadWriteProperty<T, Int> = IntPrefDelegate(this, prefFileName, key, defaultValue)

fun <T> Context.longPref(
    prefFileName: String? = null,
    key: String? = null,
    defaultValue: Long = 0L
): ReadWriteProperty<T, Long> = LongPrefDelegate(this, prefFileName, key, defaultValue)

fun <T> Context.stringPref(
    prefFileName: String? = null,
    key: String? = null,
    defaultValue: String? = null
): ReadWriteProperty<T, String?> = StringPrefDelegate(this, prefFileName, key, defaultValue)

fun <T> Context.stringSetPref(
    prefFileName: String? = null,
    key: String? = null,
    defaultValue: Set<String> = emptySet()
): ReadWriteProperty<T, Set<String>?> = StringSetPrefDelegate(this, prefFileName, key, defaultValue)

//
//  PREFERENCE - FRAGMENT
//

fun Fragment.boolPref(
    prefFileName: String? = null,
    key: String? = null,
    defaultValue: Boolean = false
): ReadWriteProperty<Fragment, Boolean> =
    BooleanPrefDelegate({ it.requireContext() }, prefFileName, key, defaultValue)

/**
 * The Context is fetched with requireContext() on the first get or set, not here. The property may
 * be declared in the fragment body, but its first access must happen while the fragment is
 * attached, or requireContext() throws IllegalStateException.
 */
fun Fragment.floatPref(
    prefFileName: String? = null,
    key: String? = null,
    defaultValue: Float = 0f
): ReadWriteProperty<Fragment, Float> =
    FloatPrefDelegate({ it.requireContext() }, prefFileName, key, defaultValue)

fun Fragment.intPref(
    prefFileName: String? = null,
    key: String? = null,
    defaultValue: Int = 0
): ReadWriteProperty<Fragment, Int> =
    IntPrefDelegate({ it.requireContext() }, prefFileName, key, defaultValue)

fun Fragment.longPref(
    prefFileName: String? = null,
    key: String? = null,
    defaultValue: Long = 0L
): ReadWriteProperty<Fragment, Long> =
    LongPrefDelegate({ it.requireContext() }, prefFileName, key, defaultValue)

fun Fragment.stringPref(
    prefFileName: String? = null,
    key: String? = null,
    defaultValue: String? = null
): ReadWriteProperty<Fragment, String?> =
    StringPrefDelegate({ it.requireContext() }, prefFileName, key, defaultValue)

fun Fragment.stringSetPref(
    prefFileName: String? = null,
    key: String? = null,
    defaultValue: Set<String> = emptySet()
): ReadWriteProperty<Fragment, Set<String>?> =
    StringSetPrefDelegate({ it.requireContext() }, prefFileName, key, defaultValue)

//
//  PREFERENCE - VIEW
//

fun View.boolPref(
    prefFileName: String? = null,
    key: String? = null,
    defaultValue: Boolean = false
): ReadWriteProperty<View, Boolean> =
    BooleanPrefDelegate({ it.context }, prefFileName, key, defaultValue)

/**
 * The View's own context is read lazily on first access.
 */
fun View.floatPref(
    prefFileName: String? = null,
    key: String? = null,
    defaultValue: Float = 0f
): ReadWriteProperty<View, Float> =
    FloatPrefDelegate({ it.context }, prefFileName, key, defaultValue)

fun View.intPref(
    prefFileName: String? = null,
    key: String? = null,
    defaultValue: Int = 0
): ReadWriteProperty<View, Int> =
    IntPrefDelegate({ it.context }, prefFileName, key, defaultValue)

fun View.longPref(
    prefFileName: String? = null,
    key: String? = null,
    defaultValue: Long = 0L
): ReadWriteProperty<View, Long> =
    LongPrefDelegate({ it.context }, prefFileName, key, defaultValue)

fun View.stringPref(
    prefFileName: String? = null,
    key: String? = null,
    defaultValue: String? = null
): ReadWriteProperty<View, String?> =
    StringPrefDelegate({ it.context }, prefFileName, key, defaultValue)

/**
 * Reads fall back to defaultValue, an empty set unless one is given, whenever the subclass read
 * returns null.
 */
fun View.stringSetPref(
    prefFileName: String? = null,
    key: String? = null,
    defaultValue: Set<String> = emptySet()
): ReadWriteProperty<View, Set<String>?> =
    StringSetPrefDelegate({ it.context }, prefFileName, key, defaultValue)
