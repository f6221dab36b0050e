/*
 * Chooses whether the splash screen goes to the notification onboarding activity or straight home.
 * For the onboarding, it keeps the home arguments and hands them back to the activity when
 * goToNext is called.
 */
package com.gardenor.core.notifications

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.gardenor.core.splashscreen.EasySplashscreenDestination
import com.gardenor.core.splashscreen.EasySplashscreenEndReason
import com.gardenor.util.coroutines.emit
import com.gardenor.util.lifecycle.require
import kotlinx.coroutines.flow.MutableSharedFlow

open class EasyNotificationOnboardingViewModel(
    handle: SavedStateHandle,
) : ViewModel() {
    /**
     * The home arguments come from the saved state handle, where the activity intent's extras
     * place them under HOME_ARGS, as set up in computeSplashscreenDestination.
     */
    private val homeArgs: Bundle = handle.require(HOME_ARGS)

    /**
     * The activity collects this flow and opens home with each bundle emitted here.
     */
    internal val goToNextEvent = MutableSharedFlow<Bundle>()

    open fun onStart() {
        // override in subclass if needed
    }

    open fun goToNext() {
        // The same stored bundle is emitted each time, so repeated calls repeat the navigation.
        goToNextEvent.emit(this, homeArgs)
    }

    companion object {
        const val HOME_ARGS = "homeArgs"

        @Suppress("ReturnCount")
        suspend inline fun <reified A : EasyNotificationOnboardingActivity> computeSplashscreenDestination(
            context: Context,
            permissionManager: EasyNotificationPermissionManager,
            splashEndReason: EasySplashscreenEndReason,
            args: Bundle,
            maxLaunchesBeforeAsking: Int = 2
        ): EasySplashscreenDestination {
            return when {
                // Splash endings after the consent step always skip the onboarding and go home
                // with the original arguments.
                splashEndReason == EasySplashscreenEndReason.AFTER_CMP ->
                    EasySplashscreenDestination.Home(args)
                // The permission manager decides, using maxLaunchesBeforeAsking (2 by default),
                // whether to ask now. If it does, the original arguments are nested under
                // HOME_ARGS so the onboarding can pass them on to home later.
                permissionManager.check(maxLaunchesBeforeAsking) -> {
                    val activityArgs = bundleOf(
                        EasyNotificationOnboardingViewModel.HOME_ARGS to args
                    )
                    val activityIntent = Intent(context, A::class.java)
                        .putExtras(activityArgs)
                        .setData(null)
                    EasySplashscreenDestination.Activity(activityIntent)
                }
                else ->
                    EasySplashscreenDestination.Home(args)
            }
        }
    }
}
