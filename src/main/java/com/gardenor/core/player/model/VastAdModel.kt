/*
 * Maps a VAST Ad element for Jackson XML: its id attribute and the nested InLine element.
 */
package com.gardenor.core.player.model

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

class VastAdModel {
    @JacksonXmlProperty(localName = "id", isAttribute = true)
    var id: String? = null

    @JacksonXmlProperty(localName = "InLine", isAttribute = false)
    var vastInline: VastInlineModel? = null
}
