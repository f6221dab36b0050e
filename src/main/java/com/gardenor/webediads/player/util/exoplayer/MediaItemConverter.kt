/*
 * Converts between ExoPlayer media items and Cast queue items by carrying a MediaItemInfo. Toward
 * Cast it uses the info stored as the item's tag. Back from Cast it decodes that info from the
 * queue item's custom data. Either direction throws IllegalArgumentException when the info is
 * missing.
 */
package com.gardenor.webediads.player.util.exoplayer

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ext.cast.MediaItemConverter as ExoPlayerMediaItemConverter
import com.google.android.gms.cast.MediaQueueItem

import kotlinx.serialization.json.Json
import kotlinx.serialization.serializer

object MediaItemConverter : ExoPlayerMediaItemConverter {

    override fun toMediaItem(mediaQueueItem: MediaQueueItem): MediaItem {
        val json = (mediaQueueItem.media?.customData)
            ?: throw IllegalArgumentException("Media queue item should contain serialized media item info")
        // The Cast custom data is an org.json object; it is converted to a kotlinx JsonObject and
        // decoded with the MediaItemInfo serializer inferred from the declared type.
        val itemInfo: MediaItemInfo = Json.decodeFromJsonElement(Json.serializersModule.serializer(), json.toKotlinJsonObject())
        return itemInfo.toMediaItem()
    }

    override fun toMediaQueueItem(mediaItem: MediaItem): MediaQueueItem {
        val mediaInfo = (mediaItem.localConfiguration?.tag as? MediaItemInfo)
            ?: throw IllegalArgumentException("Media item should contain item info as tag")
        return mediaInfo.toMediaQueueItem()
    }
}
