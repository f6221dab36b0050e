/*
 * Fetches the VAST XML at the current video's postRollUrl, maps it onto VastModel with Jackson,
 * and appends one isPostRoll Video per media file, pairing each file with its ad parameters by
 * index. Exceptions are only logged, and the finally block then turns an empty postRollVideos list
 * into canPlayPostRoll = false plus an onPostRollError callback.
 */
package com.gardenor.core.player

import android.util.Log
import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.introspect.VisibilityChecker
import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule
import com.fasterxml.jackson.dataformat.xml.XmlMapper
import com.gardenor.core.player.model.Error
import com.gardenor.core.player.model.QualitySource
import com.gardenor.core.player.model.VastModel
import com.gardenor.core.player.model.Video
import java.net.URI

// Reads the VAST feed of the current video and queues each of its media files as a post-roll video.
internal fun PlayerFragment.fetchPostRollSources() {
    // Repeated elements bind straight to lists, so no wrapping element is expected around them.
    val xmlMapper = XmlMapper(JacksonXmlModule().apply { setDefaultUseWrapper(false) })
    xmlMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
    xmlMapper.setVisibility(VisibilityChecker.Std.defaultInstance().withFieldVisibility(JsonAutoDetect.Visibility.ANY))
    try {
        // A null postRollUrl makes the URI constructor throw, which reaches the catch like any
        // fetch or parse error.
        val model: VastModel = xmlMapper.readValue(URI(currentVideo?.postRollUrl).toURL(), VastModel::class.java)
        model.mediaFiles?.forEachIndexed { index, url ->
            val adParams = model.getAdParametersContent(index)
            var title = adParams?.movieTitle
            // Strips the movie title and a space from the ad title: movieTitle "Foo" and title
            // "Foo Ep 2" give "Ep 2", and a title without that prefix is kept whole.
            title = if (adParams != null && title != null) adParams.title?.substringAfter("$title ") else null
            postRollVideos += Video(
                title = adParams?.movieTitle,
                subTitle = title,
                source = QualitySource(getPostRollSource(url, adParams)),
                thumb = adParams?.thumb,
            ).apply { isPostRoll = true }
        }
    } catch (e: Exception) {
        Log.e("PlayerFragment", "Postroll error", e)
    } finally {
        if (postRollVideos.isEmpty()) {
            canPlayPostRoll = false
            playerEventsListener?.onPostRollError(0, Error("No media file"))
        }
    }
}
