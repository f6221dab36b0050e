package com.gardenor.core.player.model

class AdParameters(xmlSrc: String) {

    /**
     * Each value is the text between attr=" and the next quote. When the attribute is absent, the
     * source up to its first quote is returned instead.
     */
    var thumb: String? = xmlSrc.substringAfter("thumb=\"").substringBefore("\"")
    var title: String? = xmlSrc.substringAfter("videoTitle=\"").substringBefore("\"")
    var movieTitle: String? = xmlSrc.substringAfter("refTitle=\"").substringBefore("\"")
    var dailymotionId: String? = xmlSrc.substringAfter("dailymotionId=\"").substringBefore("\"")
}
