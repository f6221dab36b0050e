package com.gardenor.core.player.model

class AdParameters(xmlSrc: String) {

    /**
     * Each value is the text between attr=" and the next quote. When the attribute is absent, the
     * value is null.
     */
    var thumb: String? = xmlSrc.takeIf { "thumb=\"" in it }?.substringAfter("thumb=\"")?.substringBefore("\"")
    var title: String? = xmlSrc.takeIf { "videoTitle=\"" in it }?.substringAfter("videoTitle=\"")?.substringBefore("\"")
    var movieTitle: String? = xmlSrc.takeIf { "refTitle=\"" in it }?.substringAfter("refTitle=\"")?.substringBefore("\"")
    var dailymotionId: String? = xmlSrc.takeIf { "dailymotionId=\"" in it }?.substringAfter("dailymotionId=\"")?.substringBefore("\"")
}
