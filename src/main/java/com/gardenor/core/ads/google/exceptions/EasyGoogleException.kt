/*
 * Base ad exception with a message, optional cause and a no-fill flag.
 */
package com.gardenor.core.ads.google.exceptions

open class EasyGoogleException(
    message: String,
    cause: Throwable? = null,
    val isNoFill: Boolean = false,
) : Exception(message, cause)
