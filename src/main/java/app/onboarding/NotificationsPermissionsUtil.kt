@file:JvmName("NotificationsPermissionsUtil")

package app.onboarding

import android.content.Intent
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope

import com.quabezo.notifications.NotificationOnboardingActivity
import com.gardenor.core.notifications.EasyNotificationOnboardingViewModel
import com.gardenor.core.notifications.EasyNotificationPermissionManager
import com.gardenor.core.splashscreen.EasySplashscreenDestination
import com.gardenor.core.splashscreen.EasySplashscreenEndReason

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus

fun ComponentActivity.computeDestinationAfterWelcome(
    args: Bundle
) {
    // Tied to lifecycleScope, so this work is cancelled when the activity's lifecycle is
    // destroyed.
    lifecycleScope.launch {
        withContext(Dispatchers.IO) {
            withContext(Dispatchers.Main.immediate) {// the destination is computed and posted on the main thread
                val eventBus = EventBus.getDefault()
                // An activity destination opens NotificationOnboardingActivity with the arguments
                // as extras and its data cleared.
                EasyNotificationOnboardingViewModel.computeSplashscreenDestination<NotificationOnboardingActivity>(
                    context = this@computeDestinationAfterWelcome,
                    permissionManager = EasyNotificationPermissionManager.get(this@computeDestinationAfterWelcome),
                    splashEndReason = EasySplashscreenEndReason.NORMAL,
                    args = args,
                 ).run {
                    // The computed destination is passed to eventBus wrapped in
                    // NextDestinationEvent.
                    eventBus.post(NextDestinationEvent(this))
                 }
            }
        }
    }
}
