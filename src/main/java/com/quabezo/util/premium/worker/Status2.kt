/*
 * An immutable result with an optional error message and a retry hint. The two shared constants
 * cover plain success and failure, and both set canRetry to true.
 */
package com.quabezo.util.premium.worker

internal data class Status2(
    val success: Boolean,
    val errorMessage: String?,
    val canRetry: Boolean,
) {
    /**
     * The printed name is Status, not Status2.
     */
    override fun toString(): String =
        "Status(success=$success, errorMessage=$errorMessage, canRetry=$canRetry)"

    companion object {
        val Success = Status2(success = true, errorMessage = null, canRetry = true)
        val Failure = Status2(success = false, errorMessage = null, canRetry = true)
    }
}
