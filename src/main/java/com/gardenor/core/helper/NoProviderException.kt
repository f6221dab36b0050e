/*
 * Helper error with a fixed message that can wrap the underlying cause.
 */
package com.gardenor.core.helper

class NoProviderException(cause: Throwable? = null) : HelperException(
    message = "No helper provider available",
    cause = cause
)
