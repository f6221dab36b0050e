/*
 * Two helpers: one builds ContentValues from key/value pairs, and one runs code on a Bitmap that
 * is then recycled whether the code returns or throws.
 */
package com.gardenor.core

import android.content.ContentValues
import android.graphics.Bitmap

/**
 * Each value goes to the put overload for its runtime type and null goes to putNull. Any other
 * type, such as a Char or a List, throws IllegalArgumentException naming the key.
 */
fun contentValuesOf(vararg pairs: Pair<String, Any?>): ContentValues {
    return ContentValues(pairs.size).apply {
        for ((key, value) in pairs) {
            when (value) {
                null -> putNull(key)
                is String -> put(key, value)

                is Int -> put(key, value)
                is Long -> put(key, value)

                is Boolean -> put(key, value)

                is Float -> put(key, value)
                is Double -> put(key, value)

                is ByteArray -> put(key, value)

                is Byte -> put(key, value)
                is Short -> put(key, value)
                else -> throw IllegalArgumentException("Illegal value type ${value::class.java.canonicalName} for key \"$key\"")
            }
        }
    }
}

/**
 * The isRecycled checks let the block recycle the bitmap itself without a second recycle call.
 */
inline fun <R> Bitmap.useAndRecycle(block: (Bitmap) -> R): R {
    val result = try {
        block(this)
    } catch (e: Throwable) {
        // Recycling failures must not hide the original exception
        try {
            if (!isRecycled) recycle()
        } catch (ignored: Throwable) {
        }
        throw e
    }
    if (!isRecycled) recycle()
    return result
}
