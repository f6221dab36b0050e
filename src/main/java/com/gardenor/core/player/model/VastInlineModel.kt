/*
 * Maps a VAST InLine element for Jackson, keeping only its Creatives child.
 */
package com.gardenor.core.player.model

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

class VastInlineModel {
    @JacksonXmlProperty(localName = "Creatives", isAttribute = false)
    var creatives: VastCreativesModel? = null
}
