/*
 * Poster and Cast image URIs for a media item, each serialized as a string.
 */
package com.gardenor.webediads.player.util.exoplayer

import android.net.Uri

import kotlinx.serialization.Serializable

/**
 * Each field defaults to null, so it may be absent.
 */
@Serializable
data class MediaImageInfo(
	@Serializable(with = UriAsStringSerializer::class) val chromecastHDUri: Uri? = null,
	@Serializable(with = UriAsStringSerializer::class) val chromecastLDUri: Uri? = null,
	@Serializable(with = UriAsStringSerializer::class) val contentPoster: Uri? = null
)
