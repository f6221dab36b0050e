/*
 * Maps the Creatives element to a single Creative field, not a list.
 */
package com.gardenor.core.player.model

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

class VastCreativesModel {
    @JacksonXmlProperty(localName = "Creative", isAttribute = false)
    var creative: VastCreativeModel? = null
}
