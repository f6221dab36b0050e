/*
 * Holds a playable video: metadata, quality variants, and optional pre-roll and post-roll ad URLs.
 * The secondary constructors wrap one QualitySource or a bare URL into the sources list. Equality
 * and hashing skip cover, the ad URLs and both flags.
 */
package com.gardenor.core.player.model

data class Video(
    var title: String? = null,
    var subTitle: String? = null,
    var duration: Long? = 0L,
    var sources: List<QualitySource>? = emptyList(),
    var thumbnail: String? = null,
    var cover: String? = null,
    var preRollUrl: String? = null,
    var postRollUrl: String? = null
) {
    var isPostRoll: Boolean? = null

    var isSponsored: Boolean = false

    /**
     * A null source gives an empty list, not a list holding null.
     */
    constructor(
        title: String? = null,
        subTitle: String? = null,
        duration: Long? = 0L,
        source: QualitySource? = null,
        thumb: String? = null,
        preRollUrl: String? = null,
        postRollUrl: String? = null
    ) : this(
        title,
        subTitle,
        duration,
        listOfNotNull(source),
        thumb,
        preRollUrl = preRollUrl,
        postRollUrl = postRollUrl
    )

    /**
     * Always builds one DEFAULT source, even when url is null. getSource then skips it, because
     * its urlSource is null.
     */
    constructor(
        title: String? = null,
        subTitle: String? = null,
        duration: Long? = 0L,
        url: String? = null,
        thumb: String? = null,
        preRollUrl: String? = null,
        postRollUrl: String? = null
    ) : this(
        title,
        subTitle,
        duration,
        listOf(QualitySource(url, VideoQuality.DEFAULT)),
        thumb,
        preRollUrl = preRollUrl,
        postRollUrl = postRollUrl
    )

    /**
     * Only title, subTitle, duration, sources and thumbnail take part. Two videos that differ only
     * in ads or cover are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Video

        if (title != other.title) return false
        if (subTitle != other.subTitle) return false
        if (duration != other.duration) return false
        if (sources != other.sources) return false
        if (thumbnail != other.thumbnail) return false

        return true
    }

    /**
     * Example: with 360P and 720P sources, asking for 1080P finds no match. The list is sorted by
     * enum order, descending, so 720P is returned. A source with a null urlSource is never
     * returned.
     */
    fun getSource(quality: VideoQuality): QualitySource? = sources?.firstOrNull { it.quality == quality && it.urlSource != null }
        ?: sources?.sortedByDescending { it.quality }?.firstOrNull { it.urlSource != null }

    /**
     * Uses the same fields as equals, so equal videos hash equally.
     */
    override fun hashCode(): Int {
        var result = title?.hashCode() ?: 0
        result = 31 * result + (subTitle?.hashCode() ?: 0)
        result = 31 * result + (duration?.hashCode() ?: 0)
        result = 31 * result + (sources?.hashCode() ?: 0)
        result = 31 * result + (thumbnail?.hashCode() ?: 0)
        return result
    }
}
