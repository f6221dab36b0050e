package com.gardenor.core.fcm

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.annotation.StringRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.firebase.messaging.RemoteMessage
import com.gardenor.core.application.managers.EasyApplicationStateManager
import com.gardenor.core.splash.activities.EasySplashActivity
import com.gardenor.util.view.findViews
import com.gardenor.util.view.longSnackbar

/**
 * Snackbar service built on top of default Firebase messaging service.
 */
abstract class EasySnackbarMessagingService : EasyMessagingService() {

    /**
     * String resource short description for open action snackbar.
     */
    @get:StringRes
    protected abstract val snackbarOpenTitleResId: Int

    /**
     * Create the snackbar intent.
     *
     * @param link link (can be null)
     */
    protected abstract fun createSnackbarIntent(link: String?): Intent?

    /**
     * Track notification opened.
     *
     * @param intent intent to be opened
     */
    protected abstract fun trackNotificationOpened(intent: Intent)

    /**
     * While a usable activity is in front, the push is shown only as a snackbar and never as a
     * system notification, even when no snackbar ends up shown.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        if (data != null && data.isNotEmpty()) {
            val currentActivity = currentActivity
            if (currentActivity != null) {
                trackNotificationReceived(message.data)
                // View lookup and snackbar display must run on the UI thread, because this
                // callback is not made on it.
                currentActivity.runOnUiThread {
                    currentActivity.findViewById<View>(android.R.id.content)?.let { contentView ->
                        // only show push when there is a coordinator layout
                        contentView.findViews(CoordinatorLayout::class.java).firstOrNull()?.let { coordinatorLayout ->
                            currentActivity.sendSnackbar(coordinatorLayout, message.data)
                        }
                    }
                }
                return // currentActivity != null
            }
        }
        // This is reached only when the data is empty or no activity qualifies.
        super.onMessageReceived(message)
    }

    protected open fun Activity.sendSnackbar(anchorView: View, data: Map<String, String>) {
        val pushInfo = data.toPushInfo()
        // Both title and link must be non-empty, unlike the notification path, which accepts a
        // missing link.
        if (pushInfo.title != null && pushInfo.title.isNotEmpty() && pushInfo.link != null && pushInfo.link.isNotEmpty()) {
            createSnackbarIntent(pushInfo.link)?.also { intent ->
                anchorView.longSnackbar(pushInfo.title)
                    .setAction(snackbarOpenTitleResId) {
                        // only open while this activity is still the current one
                        if (this == EasyApplicationStateManager.get(this).lastActivity
                                && anchorView.isAttachedToWindow) {
                            // Tracking happens before launch, and only when the action was
                            // actually acted upon.
                            trackNotificationOpened(intent)
                            startActivity(intent)
                        }
                    }
                    .show()
            }
        }
    }

    /**
     * This excludes the splash screen and any activity whose window is not active.
     */
    private val currentActivity: Activity?
        get() = EasyApplicationStateManager.get(this).lastActivity
                ?.takeUnless { it is EasySplashActivity }
                ?.takeIf { it.window?.isActive == true }
}
