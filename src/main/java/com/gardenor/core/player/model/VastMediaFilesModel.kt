/*
 * Binds the text of one MediaFile child element to a nullable string through Jackson XML.
 */
package com.gardenor.core.player.model

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

class VastMediaFilesModel {
    @field:JacksonXmlProperty(isAttribute = false, localName = "MediaFile")
    var mediaFile: String? = null
}
