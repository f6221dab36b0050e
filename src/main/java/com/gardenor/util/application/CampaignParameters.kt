/*
 * Optional UTM values, turned once at construction into a referrer query string.
 */
package com.gardenor.util.application

import java.net.URLEncoder
import kotlin.text.Charsets.UTF_8

data class CampaignParameters(
        private val source: String? = null,
        private val medium: String? = null,
        private val content: String? = null,
        private val campaign: String? = null
) {
    /**
     * Nulls are dropped and values URL-encoded; source "a b" and medium "x" give
     * utm_source=a+b&utm_medium=x.
     */
    val params: String = sequenceOf(
            "utm_source" to source,
            "utm_medium" to medium,
            "utm_content" to content,
            "utm_campaign" to campaign
    )
            .filter { it.second != null }
            .joinToString("&") {
                "${it.first}=${URLEncoder.encode(it.second, UTF_8.name())}"
            }
}
