/*
 * Collects a logged hit's fields from Java and turns them into the serialisable logging Message
 * when the hit is encoded.
 */
package com.gardenor.analytics.logging.models

/**
 * Mutable form of [com.gardenor.analytics.logging.Message], filled field by field by the Java
 * loggers.
 */
class Message {
    @JvmField var type: String? = null
    @JvmField var screen: String? = null
    @JvmField var category: String? = null
    @JvmField var action: String? = null
    @JvmField var label: String? = null
    @JvmField var dimens: List<Pair>? = null
    @JvmField var metrics: List<Pair>? = null
    @JvmField var attributes: List<Pair>? = null

    /**
     * A null type becomes "" and a null list becomes an empty one; the other strings pass through
     * as they are.
     */
    internal fun toMessage() = com.gardenor.analytics.logging.Message(
        type = type.orEmpty(),
        screen = screen,
        category = category,
        action = action,
        label = label,
        dimens = dimens.toPairs(),
        metrics = metrics.toPairs(),
        attributes = attributes.toPairs(),
    )

    /**
     * Each Pair becomes a Kotlin pair; a null index turns into "", while a null value is kept.
     */
    private fun List<Pair>?.toPairs() = orEmpty().map { it.index.orEmpty() to it.value }
}
