/*
 * Pairs a stream URL with a VideoQuality, can be parceled, and sorts in reverse of VideoQuality's
 * own order.
 */
package com.gardenor.core.player.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class QualitySource(
    var urlSource: String? = null,
    var quality: VideoQuality = VideoQuality.DEFAULT
) : Parcelable, Comparable<QualitySource> {

    // Higher quality sorts first
    override fun compareTo(other: QualitySource): Int {
        return other.quality.compareTo(this.quality)
    }
}
