/*
 * Root of a parsed VAST document. It holds the Ad elements and reads values from each ad's inline
 * linear creative: one ad's parameters, or the media file strings of all ads.
 */
package com.gardenor.core.player.model

import androidx.core.text.HtmlCompat
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

@JacksonXmlRootElement(localName = "VAST")
class VastModel {

    /**
     * Wrapping is off, so each repeated Ad element binds straight into this list. The setter is
     * private, so only deserialization fills it.
     */
    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "Ad", isAttribute = false)
    var ad: List<VastAdModel?>? = emptyList()
        private set

    /**
     * Returns null when adIndex is out of range or any link in the chain is null. The text after
     * the marker and before the CDATA end is decoded as HTML. If the marker is absent, the whole
     * string is used.
     */
    fun getAdParametersContent(adIndex: Int = 0) : AdParameters? {
        return AdParameters(
            ad?.getOrNull(adIndex)
                ?.vastInline
                ?.creatives
                ?.creative
                ?.linear?.adParameters
                ?.substringAfter("acvisionvideo=")
                ?.substringBefore("]]>")
                ?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY).toString() } ?: return null
        )
    }

    /**
     * Ads without a media file are dropped, so positions here need not match ad indices.
     */
    val mediaFiles: List<String>?
        get() = this.ad?.mapNotNull {
            it?.vastInline?.creatives?.creative?.linear?.mediaFiles?.mediaFile
        }
}
