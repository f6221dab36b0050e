/*
 * Receives the Video of the list row the user clicked.
 */
package com.gardenor.core.player.adapter

import com.gardenor.core.player.model.Video

interface VideoListAdapterListener {
    fun onVideoClick(video: Video)
}
