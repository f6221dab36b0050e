/*
 * String constants naming the event categories for app launch, video content, video player and
 * video preroll.
 */
package com.quabezo.models.tagging

object GACategories {

    const val APP_LAUNCH = "app_launch"
    const val VIDEO_CONTENT = "video_content"
    const val VIDEO_PLAYER = "video_player"
    const val VIDEO_PREROLL = "video_preroll"
}
