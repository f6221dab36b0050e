@file:UseSerializers(PairSerializer::class)

package com.gardenor.analytics.logging

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.UseSerializers

/**
 * Message representation
 *
 * [type] Hit type
 * [screen] Screen name
 * [category] Event category
 * [action] Event action
 * [label] Event label
 * [dimens] Dimensions
 * [metrics] Metrics
 * [attributes] Rest of the custom attributes
 */
@Suppress("SpellCheckingInspection")
@Serializable
data class Message @JvmOverloads constructor(
        val type: String,
        val screen: String? = null,
        val category: String? = null,
        val action: String? = null,
        val label: String? = null,
        @SerialName("customDim")
        val dimens: List<Pair<String, String?>> = emptyList(),
        @SerialName("customMetric")
        val metrics: List<Pair<String, String?>> = emptyList(),
        val attributes: List<Pair<String, String?>> = emptyList()
)
