/*
 * Sealed root for helper errors, each carrying a message and an optional cause.
 */
package com.gardenor.core.helper

sealed class HelperException(message: String, cause: Throwable? = null) : Exception(message, cause)
