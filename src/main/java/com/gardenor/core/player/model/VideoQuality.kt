/*
 * Lists video qualities from lowest to highest. getSource relies on this order when it sorts
 * descending, so DEFAULT ranks lowest.
 */
package com.gardenor.core.player.model

import android.annotation.SuppressLint
import android.content.Context
import java.util.Locale

enum class VideoQuality {
    DEFAULT,
    QUALITY_240P,
    QUALITY_272P,
    QUALITY_360P,
    QUALITY_400P,
    QUALITY_480P,
    QUALITY_720P,
    QUALITY_720P60,
    QUALITY_1080P,
    QUALITY_1080P60,
    QUALITY_1440P,
    QUALITY_2160P
    ;

    /**
     * Looks up the string resource named player_video_ plus the lowercased constant name, for
     * example player_video_quality_720p. If no such resource exists, the id is 0 and getString
     * throws.
     */
    @SuppressLint("DiscouragedApi")
    fun getTitle(context: Context): String {
        return context.getString(
            context.resources.getIdentifier(
                "player_video_${
                    name.lowercase(
                        Locale.ROOT
                    )
                }", "string", context.packageName
            )
        )
    }
}
