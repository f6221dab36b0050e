/*
 * Describes one playable video and turns it into two forms: an ExoPlayer MediaItem for local
 * playback and a Cast MediaQueueItem for a remote receiver. The secondary constructor builds it
 * from PlayerParams and picks a title and a single image source. The MIME type is worked out once
 * from the URI, and both conversions share it. For the Cast form the whole object is also
 * serialized to JSON and attached as custom data, using UriAsStringSerializer and the converters
 * in Serialization.kt.
 */
package com.gardenor.webediads.player.util.exoplayer

import android.net.Uri
import androidx.core.net.toUri

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaQueueItem
import com.google.android.gms.cast.MediaMetadata as CastMediaMetadata
import com.google.android.gms.common.images.WebImage
import com.gardenor.webediads.player.models.PlayerParams

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement

@Serializable
internal data class MediaItemInfo(
    @Serializable(with = UriAsStringSerializer::class)
    val uri: Uri,
    val title: String?,
    val imageInfo: MediaImageInfo?,
    val durationMillis: Long,
) {
    /**
     * The type is inferred from the URI alone. A path ending in .m3u8 counts as HLS, and anything
     * else, including DASH or an unrecognised path, is labelled MP4.
     */
    private val mimeType: String = if (Util.inferContentType(uri) == C.CONTENT_TYPE_HLS) {
        MimeTypes.APPLICATION_M3U8 // mimetype for HLS stream
    } else {
        MimeTypes.VIDEO_MP4 // mimetype for MP4 stream
    }

    constructor(
        uri: Uri,
        playerParams: PlayerParams,
        durationMillis: Long
    ) : this(
        uri = uri,
        title = playerParams.contentMedia?.contentTitle,
        imageInfo = when {
            // Only one image source is kept. The HD Chromecast URL wins when the params report
            // one, then the LD one, then the content poster, which may itself be null.
            playerParams.hasChromecastImageHdUrl() -> MediaImageInfo(chromecastHDUri = playerParams.chromecastImageHdUrl?.toUri())
            playerParams.hasChromecastImageLdUrl() -> MediaImageInfo(chromecastLDUri = playerParams.chromecastImageLdUrl?.toUri())
            else -> MediaImageInfo(contentPoster = playerParams.contentMedia?.contentPoster?.toUri())
        },
        durationMillis = durationMillis,
    )

    /**
     * The item carries this object as its tag, so code that holds the MediaItem can get the
     * original MediaItemInfo back.
     */
    fun toMediaItem(): MediaItem {
        return MediaItem.Builder()
            .setUri(uri)
            .setMimeType(mimeType)
            .setMediaMetadata(MediaMetadata.Builder().setTitle(title).build())
            .setTag(this)
            .build()
    }

    fun toMediaQueueItem(): MediaQueueItem {
        // The custom data holds this whole object encoded as JSON. If encoding does not yield a
        // JSON object, no custom data is set.
        val mediaInfoBuilder = MediaInfo.Builder(uri.toString())
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .setContentType(mimeType)
            .setMetadata(
                CastMediaMetadata(CastMediaMetadata.MEDIA_TYPE_MOVIE).apply {
                    title?.let { putString(CastMediaMetadata.KEY_TITLE, it) }
                    // addImage returns Unit, which is non-null, so the first non-null URI ends the
                    // elvis chain. At most one image is added, with HD preferred over LD and LD
                    // over the poster.
                    imageInfo?.chromecastHDUri?.let {
                        addImage(WebImage(it))
                    } ?: imageInfo?.chromecastLDUri?.let {
                        addImage(WebImage(it))
                    } ?: imageInfo?.contentPoster?.let {
                        addImage(WebImage(it))
                    }
                }
            )
            .setStreamDuration(durationMillis)
            .apply {
                (Json.encodeToJsonElement(this@MediaItemInfo) as? JsonObject)
                    ?.toBaseObject()
                    ?.let { this.setCustomData(it) }
            }
            .build()
        // With autoplay on, the receiver starts this item as soon as the queue reaches it.
        return MediaQueueItem.Builder(mediaInfoBuilder).setAutoplay(true).build()
    }
}
