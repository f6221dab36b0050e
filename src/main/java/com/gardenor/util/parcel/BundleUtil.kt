/*
 * Helpers for android Bundle that check whether a value can be stored, put any supported value by
 * its runtime type, compare and log bundles, and store sparse arrays, enums and other compound
 * values. Compound values are split into two entries named by compositeKeys, "<key>__keys" and
 * "<key>__values", which the put and get pairs must use the same way. Every compound put removes
 * both entries when given null, and every compound get returns null unless both entries exist.
 * Enums are stored as their constant names and rebuilt with valueOf.
 */
@file:JvmName("BundleUtil")

package com.gardenor.util.parcel

import android.os.Bundle
import android.os.IBinder
import android.os.Parcelable
import android.util.Log
import android.util.LongSparseArray
import android.util.Size
import android.util.SizeF
import android.util.SparseBooleanArray
import android.util.SparseIntArray
import android.util.SparseLongArray

import com.gardenor.util.compat.getParcelableArrayCompat

import java.io.Serializable

/**
 * Mirrors the type branches of putValue, so a true here means putValue will not throw. For object
 * arrays only the declared component type counts, not the elements: arrayOf("a") has component
 * String and passes, but arrayOf<Any>("a") has component Object and fails.
 */
fun canBeSavedInBundle(value: Any?): Boolean = when (value) {
    null,
    is Boolean,
    is Byte,
    is Char,
    is Double,
    is Float,
    is Int,
    is Long,
    is Short,
    is Bundle,
    is CharSequence,
    is Parcelable,
    is BooleanArray,
    is ByteArray,
    is CharArray,
    is DoubleArray,
    is FloatArray,
    is IntArray,
    is LongArray,
    is ShortArray -> true

    is Array<*> -> {
        // Cannot be null here because the value is known to be an array.
        val componentType = value::class.java.componentType!!
        Parcelable::class.java.isAssignableFrom(componentType) ||
                String::class.java.isAssignableFrom(componentType) ||
                CharSequence::class.java.isAssignableFrom(componentType) ||
                Serializable::class.java.isAssignableFrom(componentType)
    }

    is Serializable,
    is IBinder,
    is Size,
    is SizeF -> true

    else -> false
}

/**
 * Branch order decides which put is used when a value matches several types. A Bundle is
 * Parcelable, so it goes to putBundle because that branch comes first. A String is both
 * CharSequence and Serializable and goes to putCharSequence. Serializable is checked last, so
 * boxed primitives and arrays get their typed puts. Unsupported types throw
 * IllegalArgumentException.
 */
fun Bundle.putValue(key: String, value: Any?) {
    when (value) {
        // Null is stored as a null String, so containsKey(key) is true afterwards and get(key)
        // returns null.
        null -> putString(key, null)
        is Boolean -> putBoolean(key, value)
        is Byte -> putByte(key, value)
        is Char -> putChar(key, value)
        is Double -> putDouble(key, value)
        is Float -> putFloat(key, value)
        is Int -> putInt(key, value)
        is Long -> putLong(key, value)
        is Short -> putShort(key, value)
        is SizeF -> putSizeF(key, value)
        is Bundle -> putBundle(key, value)
        is CharSequence -> putCharSequence(key, value)
        is Parcelable -> putParcelable(key, value)
        is BooleanArray -> putBooleanArray(key, value)
        is ByteArray -> putByteArray(key, value)
        is CharArray -> putCharArray(key, value)
        is DoubleArray -> putDoubleArray(key, value)
        is FloatArray -> putFloatArray(key, value)
        is IntArray -> putIntArray(key, value)
        is LongArray -> putLongArray(key, value)
        is ShortArray -> putShortArray(key, value)
        is Array<*> -> {
            // Uses the array's declared component type, as canBeSavedInBundle does, so an
            // Array<Any> holding only strings falls to the else branch and throws.
            val type = value.javaClass.componentType!!
            when {
                Parcelable::class.java.isAssignableFrom(type) -> {
                    @Suppress("UNCHECKED_CAST")
                    putParcelableArray(key, value as Array<Parcelable>)
                }
                // String is tested before CharSequence so that String arrays are stored with
                // putStringArray rather than putCharSequenceArray.
                String::class.java.isAssignableFrom(type) -> {
                    @Suppress("UNCHECKED_CAST")
                    putStringArray(key, value as Array<String>)
                }
                CharSequence::class.java.isAssignableFrom(type) -> {
                    @Suppress("UNCHECKED_CAST")
                    putCharSequenceArray(key, value as Array<CharSequence>)
                }
                // Stores the whole array as one serializable object, so it must be read back with
                // getSerializable, not with a typed array getter.
                Serializable::class.java.isAssignableFrom(type) -> {
                    @Suppress("UNCHECKED_CAST")
                    putSerializable(key, value as Serializable)
                }
                else -> throw IllegalArgumentException("Illegal value array type ${type.canonicalName} for key \"$key\"")
            }
        }
        is IBinder -> putBinder(key, value)
        is Size -> putSize(key, value)
        is Serializable -> putSerializable(key, value)
        else -> throw IllegalArgumentException("Illegal value type ${value.javaClass.canonicalName} for key \"$key\"")
    }
}

/**
 * JvmOverloads gives Java callers a one-argument overload that uses the default tag. Each key
 * produces one debug line built from the value's toString, so primitive arrays print as JVM
 * identity strings rather than their contents.
 */
@JvmOverloads
fun printInLogcat(bundle: Bundle, logKey: String = "Bundle print") {
    for (key in bundle.keySet()) {
        Log.d(logKey, "$key : ${bundle.get(key)}")
    }
}

/**
 * Unlike Bundle equality, this compares contents: two bundles that each hold intArrayOf(1, 2)
 * under "a" are equal here even though the arrays are distinct objects. Nested bundles are
 * compared recursively. Object arrays are compared element by element with each element's equals,
 * so a Bundle inside such an array does not use this recursion.
 */
fun Bundle.contentEquals(other: Bundle): Boolean {
    if (this === other) return true

    val keys = keySet()
    // Comparing key sets first means the loop below only has to walk this bundle's keys.
    if (keys != other.keySet()) return false

    return keys.all { key ->
        val value1 = get(key)
        val value2 = other.get(key)
        // If either value is null, the pair is equal only when both are null.
        if (value1 != null && value2 != null) {
            when {
                value1 is Bundle && value2 is Bundle -> value1.contentEquals(value2)
                value1 is BooleanArray && value2 is BooleanArray -> value1.contentEquals(value2)
                value1 is ByteArray && value2 is ByteArray -> value1.contentEquals(value2)
                value1 is CharArray && value2 is CharArray -> value1.contentEquals(value2)
                value1 is DoubleArray && value2 is DoubleArray -> value1.contentEquals(value2)
                value1 is IntArray && value2 is IntArray -> value1.contentEquals(value2)
                value1 is FloatArray && value2 is FloatArray -> value1.contentEquals(value2)
                value1 is LongArray && value2 is LongArray -> value1.contentEquals(value2)
                value1 is ShortArray && value2 is ShortArray -> value1.contentEquals(value2)
                // When the runtime types differ, for example an IntArray against a LongArray, no
                // branch matches and the else falls back to ==.
                value1 is Array<*> && value2 is Array<*> -> value1.contentEquals(value2)
                else -> value1 == value2
            }
        } else {
            value1 == value2
        }
    }
}

// Pair of bundle keys under which the keys and the values of a composite value are stored
inline val String.compositeKeys get() = "${this}__keys" to "${this}__values"

/**
 * Copies entries in index order, which SparseIntArray keeps sorted by key. For example {3→10,
 * 7→20} becomes keys [3, 7] and values [10, 20]. A null argument removes both entries and does not
 * touch any entry stored under key itself.
 */
fun Bundle.putSparseIntArray(key: String, sparseIntArray: SparseIntArray?) {
    val (keysKey, valuesKey) = key.compositeKeys
    if (sparseIntArray == null) {
        remove(keysKey)
        remove(valuesKey)
    } else {
        val keys = IntArray(sparseIntArray.size())
        val values = IntArray(sparseIntArray.size())
        for (i in 0 until sparseIntArray.size()) {
            keys[i] = sparseIntArray.keyAt(i)
            values[i] = sparseIntArray.valueAt(i)
        }
        putIntArray(keysKey, keys)
        putIntArray(valuesKey, values)
    }
}

/**
 * Rebuilds the map from the two parallel arrays. It returns null if either entry is missing or is
 * not an int array. It relies on the values array being at least as long as the keys array, as the
 * put side writes them.
 */
fun Bundle.getSparseIntArray(key: String): SparseIntArray? {
    val (keysKey, valuesKey) = key.compositeKeys
    return if (containsKey(keysKey) && containsKey(valuesKey)) {
        val keys = getIntArray(keysKey)
        val values = getIntArray(valuesKey)
        if (keys != null && values != null) {
            // Initial capacity is set to the number of keys so the map does not grow while being
            // filled.
            SparseIntArray(keys.size).apply {
                for (i in 0 until keys.size) {
                    put(keys[i], values[i])
                }
            }
        } else {
            null
        }
    } else {
        null
    }
}

/**
 * Same layout as putSparseIntArray, except the values go into a LongArray.
 */
fun Bundle.putSparseLongArray(key: String, sparseLongArray: SparseLongArray?) {
    val (keysKey, valuesKey) = key.compositeKeys
    if (sparseLongArray == null) {
        remove(keysKey)
        remove(valuesKey)
    } else {
        val keys = IntArray(sparseLongArray.size())
        val values = LongArray(sparseLongArray.size())
        for (i in 0 until sparseLongArray.size()) {
            keys[i] = sparseLongArray.keyAt(i)
            values[i] = sparseLongArray.valueAt(i)
        }
        putIntArray(keysKey, keys)
        putLongArray(valuesKey, values)
    }
}

/**
 * Expects an int array of keys and a long array of values, and returns null otherwise.
 */
fun Bundle.getSparseLongArray(key: String): SparseLongArray? {
    val (keysKey, valuesKey) = key.compositeKeys
    return if (containsKey(keysKey) && containsKey(valuesKey)) {
        val keys = getIntArray(keysKey)
        val values = getLongArray(valuesKey)
        if (keys != null && values != null) {
            SparseLongArray(keys.size).apply {
                for (i in 0 until keys.size) {
                    put(keys[i], values[i])
                }
            }
        } else {
            null
        }
    } else {
        null
    }
}

/**
 * Same layout as putSparseIntArray, except the values go into a BooleanArray.
 */
fun Bundle.putSparseBooleanArray(key: String, sparseBooleanArray: SparseBooleanArray?) {
    val (keysKey, valuesKey) = key.compositeKeys
    if (sparseBooleanArray == null) {
        remove(keysKey)
        remove(valuesKey)
    } else {
        val keys = IntArray(sparseBooleanArray.size())
        val values = BooleanArray(sparseBooleanArray.size())
        for (i in 0 until sparseBooleanArray.size()) {
            keys[i] = sparseBooleanArray.keyAt(i)
            values[i] = sparseBooleanArray.valueAt(i)
        }
        putIntArray(keysKey, keys)
        putBooleanArray(valuesKey, values)
    }
}

/**
 * Expects an int array of keys and a boolean array of values, and returns null otherwise.
 */
fun Bundle.getSparseBooleanArray(key: String): SparseBooleanArray? {
    val (keysKey, valuesKey) = key.compositeKeys
    return if (containsKey(keysKey) && containsKey(valuesKey)) {
        val keys = getIntArray(keysKey)
        val values = getBooleanArray(valuesKey)
        if (keys != null && values != null) {
            SparseBooleanArray(keys.size).apply {
                for (i in 0 until keys.size) {
                    put(keys[i], values[i])
                }
            }
        } else {
            null
        }
    } else {
        null
    }
}

/**
 * Gives the reified variant its own JVM name, apart from the Class-taking overload below.
 */
@JvmName("putLongSparseArrayReified")
inline fun <reified T : Parcelable> Bundle.putLongSparseArray(key: String, value: LongSparseArray<T>?) {
    val (keysKey, valuesKey) = key.compositeKeys
    if (value == null) {
        remove(keysKey)
        remove(valuesKey)
    } else {
        val keys = LongArray(value.size())
        // Reified T makes this a T[] at runtime. Because T is Parcelable, the cast to
        // Array<Parcelable?> below holds.
        val values = arrayOfNulls<T>(value.size())
        for (i in 0 until value.size()) {
            keys[i] = value.keyAt(i)
            values[i] = value.valueAt(i)
        }
        putLongArray(keysKey, keys)
        @Suppress("UNCHECKED_CAST")
        putParcelableArray(valuesKey, values as Array<Parcelable?>)
    }
}

fun <T : Parcelable> Bundle.putLongSparseArray(key: String, clazz: Class<T>, longSparseArray: LongSparseArray<T>?) {
    val (keysKey, valuesKey) = key.compositeKeys
    if (longSparseArray == null) {
        remove(keysKey)
        remove(valuesKey)
    } else {
        val keys = LongArray(longSparseArray.size())
        // Without reification, the T[] is created reflectively from clazz so that it has the right
        // runtime component type.
        val values = java.lang.reflect.Array.newInstance(clazz, longSparseArray.size()) as Array<T>
        for (i in 0 until longSparseArray.size()) {
            keys[i] = longSparseArray.keyAt(i)
            values[i] = longSparseArray.valueAt(i)
        }
        putLongArray(keysKey, keys)
        @Suppress("UNCHECKED_CAST")
        putParcelableArray(valuesKey, values as Array<Parcelable?>)
    }
}

/**
 * The keys must be a long array. The values are read through getParcelableArrayCompat with the
 * reified type, and if either read gives null the result is null.
 */
inline fun <reified T : Parcelable> Bundle.getLongSparseArray(key: String): LongSparseArray<T>? {
    val (keysKey, valuesKey) = key.compositeKeys
    return if (containsKey(keysKey) && containsKey(valuesKey)) {
        val keys = getLongArray(keysKey)
        val values = getParcelableArrayCompat<T>(valuesKey)
        if (keys != null && values != null) {
            LongSparseArray<T>(keys.size).apply {
                for (i in 0 until keys.size) {
                    put(keys[i], values[i])
                }
            }
        } else {
            null
        }
    } else {
        null
    }
}

/**
 * Class-based counterpart of the reified reader, for callers without reified generics such as Java
 * code.
 */
fun <T : Parcelable> Bundle.getLongSparseArray(key: String, clazz: Class<T>): LongSparseArray<T>? {
    val (keysKey, valuesKey) = key.compositeKeys
    return if (containsKey(keysKey) && containsKey(valuesKey)) {
        val keys = getLongArray(keysKey)
        val values = getParcelableArrayCompat(valuesKey, clazz)
        if (keys != null && values != null) {
            LongSparseArray<T>(keys.size).apply {
                for (i in 0 until keys.size) {
                    put(keys[i], values[i])
                }
            }
        } else {
            null
        }
    } else {
        null
    }
}

/**
 * Stores the constant's name. A null enum stores a null String, which keeps the key present.
 */
fun <T : Enum<T>> Bundle.putEnum(key: String, enumValue: T?) = putString(key, enumValue?.name)

/**
 * enumValueOf throws IllegalArgumentException if the stored name matches no constant of T, for
 * example after a constant is renamed.
 */
@JvmName("reifiedGetEnum")
inline fun <reified T : Enum<T>> Bundle.getEnum(key: String): T? = getString(key)?.let { enumValueOf<T>(it) }

/**
 * Throws IllegalArgumentException for an unknown name, like the reified version.
 */
fun <T : Enum<T>> Bundle.getEnum(key: String, clazz: Class<T>): T? = getString(key)?.let { java.lang.Enum.valueOf(clazz, it) }

/**
 * Copies the names into an ArrayList because putStringArrayList requires that type. A null list is
 * stored as null.
 */
fun <T : Enum<T>> Bundle.putEnumList(key: String, value: List<T>?) {
    putStringArrayList(key, value?.mapTo(ArrayList()) { it.name })
}

/**
 * Maps every stored name. A single unknown name makes the whole call throw.
 */
@JvmName("reifiedGetEnumList")
inline fun <reified T : Enum<T>> Bundle.getEnumList(key: String): List<T>? = getStringArrayList(key)?.map { name -> enumValueOf<T>(name) }

fun <T : Enum<T>> Bundle.getEnumList(key: String, clazz: Class<T>): List<T>? = getStringArrayList(key)?.map { java.lang.Enum.valueOf(clazz, it) }

/**
 * Generic form of the compound pattern. The callback gets this bundle and both derived keys, and
 * decides what to write under each. For a null value it is not called, and both keys are removed.
 */
fun <T> Bundle.putKeyValueType(key: String, value: T?, put: (Bundle, String, String, T) -> Unit) {
    val (keysKey, valuesKey) = key.compositeKeys
    if (value == null) {
        remove(keysKey)
        remove(valuesKey)
    } else {
        put(this, keysKey, valuesKey, value)
    }
}

/**
 * extract is called only when both derived keys are present, so it can read both entries without
 * checking for them.
 */
fun <T> Bundle.getKeyValueType(key: String, extract: Bundle.(String, String) -> T?): T? {
    val (keysKey, valuesKey) = key.compositeKeys
    return if (containsKey(keysKey) && containsKey(valuesKey)) extract(keysKey, valuesKey) else null
}

/**
 * Lazy sequence. Each value is read with get only when its pair is reached during iteration.
 */
fun Bundle.asSequence(): Sequence<Pair<String, Any?>> = keySet().asSequence().map { it to get(it) }
