package app.onboarding

import com.gardenor.core.splashscreen.EasySplashscreenDestination

/**
 * Where to go once the welcome is done, computed by [computeDestinationAfterWelcome] and handled
 * by WelcomeActivity.
 */
class NextDestinationEvent(val destination: EasySplashscreenDestination)
