/*
 * Turns a Bundle or a SparseArray into a list of string key and value pairs, the shape Message
 * uses for attributes.
 */
package com.gardenor.analytics.logging

import android.os.Bundle
import android.util.SparseArray
import androidx.annotation.RestrictTo
import androidx.annotation.RestrictTo.Scope.LIBRARY_GROUP
import com.gardenor.util.collection.asSequence
import com.gardenor.util.parcel.asSequence

@RestrictTo(LIBRARY_GROUP)
fun Bundle.toAttributes() = asSequence()
        .map { (key, value) -> key to value?.toString() }
        .toList()

/**
 * Keys become decimal strings; unlike the Bundle version, a null value becomes the text "null"
 * instead of staying null.
 */
@RestrictTo(LIBRARY_GROUP)
fun SparseArray<*>.toAttributes() = asSequence()
        .map { (key, value) -> key.toString() to value.toString() }
        .toList()
