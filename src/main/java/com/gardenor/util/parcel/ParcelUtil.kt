@file:JvmName("ParcelUtil")

package com.gardenor.util.parcel

import android.os.Parcel
import android.util.LongSparseArray
import android.util.SparseIntArray
import android.util.SparseLongArray

/**
 * Reads a long sparse array from given parcel object.
 */
fun <T> Parcel.readLongSparseArray(clazz: Class<T>): LongSparseArray<T>? {
    // Layout is a count (-1 for null, 0 for empty) followed by that many key/value pairs. Reads
    // must follow the write order exactly: {7L -> x} is written as 1, 7L, x.
    val n = readInt()
    return when {
        n < 0    -> null
        n == 0   -> LongSparseArray(0)
        else     -> LongSparseArray<T>(n).apply {
            repeat(n) {
                val key = readLong()
                // The value is cast to T without a check. clazz only supplies the class loader for
                // readValue.
                val value: T = readValue(clazz.classLoader) as T
                put(key, value)
            }
        }
    }
}

/**
 * Reads a long sparse array from given parcel object.
 */
@JvmName("readLongSparseArrayReified")
inline fun <reified T> Parcel.readLongSparseArray(): LongSparseArray<T>? =
        readLongSparseArray(T::class.java)

/**
 * Reads an int sparse array from given parcel object.
 */
fun Parcel.readSparseIntArray(): SparseIntArray? {
    val n = readInt()
    return when {
        n < 0    -> null
        n == 0   -> SparseIntArray(0)
        else     -> SparseIntArray(n).apply {
            // Kotlin evaluates arguments left to right, so the first int read is the key and the
            // second the value.
            repeat(n) { put(readInt(), readInt()) }
        }
    }
}

/**
 * Reads a long sparse array from given parcel object.
 */
fun Parcel.readSparseLongArray(): SparseLongArray? {
    val n = readInt()
    return when {
        n < 0    -> null
        n == 0   -> SparseLongArray(0)
        else     -> SparseLongArray(n).apply {
            // The int key is read before the long value, mirroring writeSparseLongArray.
            repeat(n) { put(readInt(), readLong()) }
        }
    }
}

/**
 * Writes given long sparse array information to the parcel object.
 */
fun Parcel.writeLongSparseArray(array: LongSparseArray<*>?) {
    // -1 marks null so readers can tell it apart from an empty array.
    if (array == null)
        writeInt(-1)
    else {
        writeInt(array.size())
        repeat(array.size()) { index ->
            val key = array.keyAt(index)
            val value = array.valueAt(index)

            // Key before value, the order readLongSparseArray expects.
            writeLong(key)
            writeValue(value)
        }
    }
}

/**
 * Writes given int sparse array information to the parcel object.
 */
fun Parcel.writeSparseIntArray(array: SparseIntArray?) {
    if (array == null)
        writeInt(-1)
    else {
        writeInt(array.size())
        repeat(array.size()) { index ->
            val key = array.keyAt(index)
            val value = array.valueAt(index)

            writeInt(key)
            writeInt(value)
        }
    }
}

/**
 * Writes given long sparse array information to the parcel object.
 */
fun Parcel.writeSparseLongArray(array: SparseLongArray?) {
    if (array == null)
        writeInt(-1)
    else {
        writeInt(array.size())
        repeat(array.size()) { index ->
            val key = array.keyAt(index)
            val value = array.valueAt(index)

            writeInt(key)
            writeLong(value)
        }
    }
}
