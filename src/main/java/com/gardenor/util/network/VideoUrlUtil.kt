/*
 * Recognizes Dailymotion and YouTube links by checking whether the host contains a known domain,
 * then extracts the video id; a null Uri or an unrecognized host yields null. For Dailymotion the
 * last path segment is cut at its first underscore, so "x7abc_my-title" gives "x7abc", and a blank
 * segment gives null.
 */
@file:JvmName("VideoUrlUtil")

package com.gardenor.util.network

import android.net.Uri

/* Dailymotion */

const val DM_HOST = "dailymotion.com"
const val DM_SHORT_HOST = "dai.ly"

val Uri.isDailymotionLink
    get() = host?.let { it.contains(DM_HOST) || it.contains(DM_SHORT_HOST) } ?: false

/**
 * Extracts the Dailymotion video id from the user enter url
 */
val Uri?.dailymotionId: String?
    get() = this?.lastPathSegment
        ?.takeUnless { it.isBlank() }
        ?.run { indexOf('_').takeIf { it >= 0 }?.let { substring(0, it) } ?: this }

/* Youtube */

const val YT_HOST = "www.youtube.com"
const val YT_SHORT_HOST = "youtu.be"

/**
 * Takes the text after watch?v=, /videos/ or embed/ up to the first #, & or ?, so
 * ".../watch?v=abc123&t=10" gives "abc123".
 */
private val YT_PATTERN = "(?<=watch\\?v=|/videos/|embed/)[^#&\\?]*".toPattern()

val Uri.isYoutubeLink
    get() = host?.let { it.contains(YT_SHORT_HOST) || it.contains(YT_HOST) } ?: false

val Uri?.youtubeId: String?
    get() = when {
        this == null -> null
        host?.contains(YT_SHORT_HOST) == true -> lastPathSegment
        host?.contains(YT_HOST) == true -> YT_PATTERN.matcher(toString()).let { m ->
            if (m.find()) m.group() else null
        }
        else -> null
    }
