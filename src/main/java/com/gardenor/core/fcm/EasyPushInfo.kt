package com.gardenor.core.fcm

/**
 * Push info to be sent as a notification.
 */
data class EasyPushInfo @JvmOverloads constructor(
        val title: String?,
        val message: String? = null,
        val link: String? = null,
        val imageUrl: String? = null,
        val timestamp: Long = System.currentTimeMillis()
)
