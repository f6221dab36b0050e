@file:JvmName("IntentUtil")

package com.gardenor.util.parcel

import android.content.Intent
import android.os.Build
import android.os.Parcelable
import android.util.LongSparseArray
import android.util.SparseBooleanArray
import android.util.SparseIntArray
import android.util.SparseLongArray
import com.gardenor.util.compat.getParcelableArrayExtraCompat

/*region GETTERS ----------*/

/**
 * Gets enum type data from given key.
 */
@JvmName("reifiedGetEnum")
inline fun <reified T : Enum<T>> Intent.getEnum(key: String): T? =
        getStringExtra(key)?.let { java.lang.Enum.valueOf(T::class.java, it) }

/**
 * Gets enum value from given key.
 */
fun <T : Enum<T>> Intent.getEnum(key: String, clazz: Class<T>): T? =
        getStringExtra(key)?.let { java.lang.Enum.valueOf(clazz, it) }

/**
 * Gets enum type list from given key.
 */
@JvmName("reifiedGetEnumList")
inline fun <reified T : Enum<T>> Intent.getEnumList(key: String): List<T>? =
        getStringArrayListExtra(key)?.mapTo(ArrayList()) { java.lang.Enum.valueOf(T::class.java, it) }

/**
 * Gets enum value list from given key.
 */
fun <T : Enum<T>> Intent.getEnumList(key: String, clazz: Class<T>): List<T>? =
        getStringArrayListExtra(key)?.mapTo(ArrayList()) { java.lang.Enum.valueOf(clazz, it) }
/*endregion ----------*/

/*region SPARSE ARRAY GETTERS ----------*/
/**
 * Gets parcelable type long sparse array from given key.
 */
inline fun <reified T : Parcelable> Intent.getLongSparseArray(key: String): LongSparseArray<T>? {
    // Sparse arrays travel as two extras, "<key>__keys" and "<key>__values". For key "ids" these
    // are "ids__keys" and "ids__values". Both must be present, otherwise the result is null.
    val (keysKey, valuesKey) = "${key}__keys" to "${key}__values"
    return if (hasExtra(keysKey) && hasExtra(valuesKey)) {
        val keys = getLongArrayExtra(keysKey)
        // Typed lookup on API 33+, otherwise every element must be a T
        val values: Array<T>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getParcelableArrayExtra(valuesKey, T::class.java)
        } else {
            // Before API 33 every element is type-checked. A single element that is not a T makes
            // the whole result null rather than a partial array.
            getParcelableArrayExtra(valuesKey)?.let { array ->
                if (array.all { it is T }) Array(array.size) { array[it] as T } else null
            }
        }
        // Values are looked up by key index, so the values array must be at least as long as the
        // keys array. A shorter one throws ArrayIndexOutOfBoundsException, and extra values are
        // ignored.
        if (keys != null && values != null)
            LongSparseArray<T>(keys.size).apply { keys.forEachIndexed { index, key -> put(key, values[index]) } }
        else null
    } else
        null
}

/**
 * Gets parcelable long sparse array from given key.
 */
fun <T : Parcelable> Intent.getLongSparseArray(key: String, clazz: Class<T>): LongSparseArray<T>? {
    val (keysKey, valuesKey) = "${key}__keys" to "${key}__values"
    return if (hasExtra(keysKey) && hasExtra(valuesKey)) {
        val keys = getLongArrayExtra(keysKey)
        val values = getParcelableArrayExtraCompat(valuesKey, clazz)
        if (keys != null && values != null)
            LongSparseArray<T>(keys.size).apply { keys.forEachIndexed { index, key -> put(key, values[index]) } }
        else null
    } else
        null
}

/**
 * Gets boolean sparse array from given key.
 */
fun Intent.getSparseBooleanArray(key: String): SparseBooleanArray? {
    // Same two-extra layout as getLongSparseArray, with int keys and boolean values.
    val (keysKey, valuesKey) = "${key}__keys" to "${key}__values"
    return if (hasExtra(keysKey) && hasExtra(valuesKey)) {
        val keys = getIntArrayExtra(keysKey)
        val values = getBooleanArrayExtra(valuesKey)
        if (keys != null && values != null)
            SparseBooleanArray(keys.size).apply { keys.forEachIndexed { index, key -> put(key, values[index]) } }
        else null
    } else
        null
}

/**
 * Gets int sparse array from given key.
 */
fun Intent.getSparseIntArray(key: String): SparseIntArray? {
    val (keysKey, valuesKey) = "${key}__keys" to "${key}__values"
    return if (hasExtra(keysKey) && hasExtra(valuesKey)) {
        val keys = getIntArrayExtra(keysKey)
        val values = getIntArrayExtra(valuesKey)
        if (keys != null && values != null)
            SparseIntArray(keys.size).apply { keys.forEachIndexed { index, key -> put(key, values[index]) } }
        else null
    } else
        null
}

/**
 * Gets long sparse array from given key.
 */
fun Intent.getSparseLongArray(key: String): SparseLongArray? {
    val (keysKey, valuesKey) = "${key}__keys" to "${key}__values"
    return if (hasExtra(keysKey) && hasExtra(valuesKey)) {
        // Keys are ints and values are longs, matching what putSparseLongArray writes.
        val keys = getIntArrayExtra(keysKey)
        val values = getLongArrayExtra(valuesKey)
        if (keys != null && values != null)
            SparseLongArray(keys.size).apply { keys.forEachIndexed { index, key -> put(key, values[index]) } }
        else null
    } else
        null
}
/*endregion ----------*/

/*region GENERIC KEY/VALUES GETTER/SETTER WRAPPERS ----------*/

/**
 * Extracts values from intent.
 */
inline fun <T> Intent.getKeyValueType(key: String, extract: Intent.(key: String, valuesKey: String) -> T?): T? {
    // The extract lambda gets the two derived extra names, not the original key, and runs only
    // when both extras exist.
    val (keysKey, valuesKey) = "${key}__keys" to "${key}__values"
    return if (hasExtra(keysKey) && hasExtra(valuesKey))
        extract(keysKey, valuesKey)
    else null
}

/**
 * Adds sparse array data to intent.
 */
inline fun <T> Intent.putKeyValueType(key: String, value: T?, put: Intent.(key: String, valueskey: String, value: T) -> Unit): Intent {
    val (keysKey, valuesKey) = "${key}__keys" to "${key}__values"
    // Null removes both extras instead of storing nulls, so the matching getter then returns null.
    // The intent is returned for chaining.
    if (value == null) {
        removeExtra(keysKey)
        removeExtra(valuesKey)
    } else {
        put(keysKey, valuesKey, value)
    }
    return this
}
/*endregion ----------*/

/*region PUTTERS ----------*/
/**
 * Adds enum value to intent.
 */
fun <T : Enum<T>> Intent.putEnum(key: String, enumValue: T?): Intent = putExtra(key, enumValue?.name)

/**
 * Adds enum list to intent.
 */
fun <T : Enum<T>> Intent.putEnumList(key: String, value: List<T>?): Intent = putStringArrayListExtra(key, value?.mapTo(ArrayList()) { it.name })

/*endregion ----------*/

/*region SPARSE ARRAY PUTTERS ----------*/
/**
 * Adds parcelable type long sparse array to intent.
 */
@JvmName("putLongSparseArrayReified")
inline fun <reified T : Parcelable> Intent.putLongSparseArray(
        key: String,
        value: LongSparseArray<T>?
): Intent {
    val (keysKey, valuesKey) = "${key}__keys" to "${key}__values"
    if (value == null) {
        removeExtra(keysKey)
        removeExtra(valuesKey)
    } else {
        val keys = LongArray(value.size())
        // Reification gives this array the runtime type T[], so putExtra picks the Parcelable
        // array overload.
        val values = arrayOfNulls<T>(value.size())
        // Keys and values are filled in the same index order, so keys[i] pairs with values[i] when
        // read back.
        for (i in 0 until value.size()) {
            keys[i] = value.keyAt(i)
            values[i] = value.valueAt(i)
        }
        putExtra(keysKey, keys)
        putExtra(valuesKey, values)
    }
    return this
}

/**
 * Adds parcelable long sparse array to intent.
 */
fun <T : Parcelable> Intent.putLongSparseArray(
        key: String,
        clazz: Class<T>,
        value: LongSparseArray<T>?
): Intent {
    val (keysKey, valuesKey) = "${key}__keys" to "${key}__values"
    if (value == null) {
        removeExtra(keysKey)
        removeExtra(valuesKey)
    } else {
        val keys = LongArray(value.size())
        @Suppress("UNCHECKED_CAST")
        val values = java.lang.reflect.Array.newInstance(clazz, value.size()) as Array<T>
        for (i in 0 until value.size()) {
            keys[i] = value.keyAt(i)
            values[i] = value.valueAt(i)
        }
        putExtra(keysKey, keys)
        putExtra(valuesKey, values)
    }
    return this
}

/**
 * Adds boolean sparse array to intent.
 */
fun Intent.putSparseBooleanArray(key: String, value: SparseBooleanArray?): Intent = putKeyValueType(key, value) { keysKey, valuesKey, v ->
    putExtra(keysKey, IntArray(v.size()) { v.keyAt(it) })
    putExtra(valuesKey, BooleanArray(v.size()) { v.valueAt(it) })
}

/**
 * Adds int sparse array to intent.
 */
fun Intent.putSparseIntArray(key: String, value: SparseIntArray?): Intent = putKeyValueType(key, value) { keysKey, valuesKey, v ->
    putExtra(keysKey, IntArray(v.size()) { v.keyAt(it) })
    putExtra(valuesKey, IntArray(v.size()) { v.valueAt(it) })
}

/**
 * Adds long sparse array to intent.
 */
fun Intent.putSparseLongArray(key: String, value: SparseLongArray?): Intent = putKeyValueType(key, value) { keysKey, valuesKey, v ->
    putExtra(keysKey, IntArray(v.size()) { v.keyAt(it) })
    putExtra(valuesKey, LongArray(v.size()) { v.valueAt(it) })
}
/*endregion ----------*/
