/*
 * Null-tolerant string helpers for capitalizing, searching, counting occurrences and stripping
 * accents.
 */
@file:JvmName("StringUtil")

package com.gardenor.util.string

import android.annotation.SuppressLint

import java.text.Normalizer
import java.util.Locale

private val DIACRITIC_PATTERN = "\\p{InCombiningDiacriticalMarks}+".toRegex()

@SuppressLint("DefaultLocale")
fun capitalize(s: String?): String? = if (s != null && s.length > 0) {
    s[0].let { c ->
        val firstChar = if (c.isLowerCase()) c.titlecase(Locale.getDefault()) else c.toString()
        firstChar + s.substring(1)
    }
} else {
    s
}

fun contains(haystack: CharSequence?, needle: Char): Boolean = haystack != null &&
        haystack.contains(needle)

fun String.countOccurence(other: String): Int {
    if (isEmpty() || other.isEmpty()) return 0

    // Counts by the length lost when every non-overlapping match is removed: "banana" minus "an"
    // leaves "ba", so (6 - 2) / 2 = 2.
    val occurrenceRemovedLength = replace(other, "").length
    return (length - occurrenceRemovedLength) / other.length
}

/**
 * NFD splits "é" into "e" plus a combining mark, which the pattern deletes.
 */
fun String.deemphasize(): String = Normalizer.normalize(this, Normalizer.Form.NFD).let { normalized ->
    DIACRITIC_PATTERN.replace(normalized, "")
}
