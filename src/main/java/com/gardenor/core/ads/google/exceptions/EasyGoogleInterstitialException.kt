/*
 * Turns a Google AdError into an exception: the message comes from the error code, and nested
 * causes become a matching chain of exceptions.
 */
package com.gardenor.core.ads.google.exceptions

import com.google.android.gms.ads.AdError

class EasyGoogleInterstitialException(error: AdError) : EasyGoogleException(
    message = error.code.convertErrorCode(),
    cause = error.cause?.let(::EasyGoogleInterstitialException),
) {

    private companion object {

        private fun Int.convertErrorCode(): String = when (this) {
            0 -> "internal error."
            1 -> "ad reused."
            2 -> "not ready."
            3 -> "app not in foreground."
            4 -> "mediation failure."
            else -> "unknown."
        }
    }
}
