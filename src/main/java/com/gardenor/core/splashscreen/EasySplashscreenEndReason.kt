package com.gardenor.core.splashscreen

/**
 * Why the splash screen ended and went on to the home screen.
 */
enum class EasySplashscreenEndReason {
    /** The splash steps ended with no interstitial and no consent notice. */
    NORMAL,

    /** The consent notice was shown and closed. */
    AFTER_CMP,

    /** An interstitial was shown and dismissed. */
    AFTER_INTER
}
