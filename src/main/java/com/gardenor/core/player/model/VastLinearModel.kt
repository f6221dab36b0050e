/*
 * Maps a VAST Linear element: AdParameters read as a String, plus the MediaFiles child element.
 */
package com.gardenor.core.player.model

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

class VastLinearModel {
    @JacksonXmlProperty(localName = "AdParameters", isAttribute = false)
    var adParameters: String? = null

    @JacksonXmlProperty(localName = "MediaFiles", isAttribute = false)
    var mediaFiles: VastMediaFilesModel? = null
}
