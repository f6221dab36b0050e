package com.gardenor.core.splashscreen

import android.content.Intent
import android.os.Bundle

/**
 * Where to navigate from the splashscreen: the home with pre-defined arguments, or an activity
 * given by its intent.
 */
sealed interface EasySplashscreenDestination {
    /**
     * Equality rests on Bundle and Intent equals, which compare by identity.
     */
    data class Home(val args: Bundle) : EasySplashscreenDestination
    data class Activity(val intent: Intent) : EasySplashscreenDestination
}
