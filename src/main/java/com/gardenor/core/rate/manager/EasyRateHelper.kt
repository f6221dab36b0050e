/*
 * Base class that an app extends to supply the rating-prompt policy used by EasyRateManager:
 * whether launches are counted, which activities never trigger the prompt, the launcher activity,
 * support-mail details and the recurrence. It keeps the application context and the shared
 * application state manager, and hands activity-presence checks to the latter.
 */
package com.gardenor.core.rate.manager

import android.app.Activity
import android.content.Context
import com.gardenor.core.rate.activity.EasyRateActivity
import com.gardenor.core.state.EasyApplicationStateManager
import com.gardenor.util.contact.sendSupportMail
import com.gardenor.util.primitives.getClass

abstract class EasyRateHelper(context: Context) {
    protected val context = context.applicationContext
    protected val stateManager = EasyApplicationStateManager.get(context)

    abstract fun shouldUseCountBasedLogic(): Boolean

    protected abstract fun getSplashActivity(): Class<out Activity>

    open protected fun getIgnoredActivities(): List<Class<out Activity>> {
        return listOf(getSplashActivity(), EasyRateActivity::class.java)
    }

    /**
     * Resolves the launcher activity from the package's launch intent and returns null when the
     * package has no launch intent or component.
     */
    open fun getStartingActivity(): Class<out Activity>? {
        val packageName = context.packageName
        val packageManager = context.packageManager
        val intent = packageManager.getLaunchIntentForPackage(packageName)
        val className = intent?.component?.className ?: return null
        return getClass(className)
    }

    open fun hasActiveActivity(): Boolean {
        return stateManager.hasActiveActivity()
    }

    open fun ignoreActivity(activity: Activity?): Boolean {
        // A null activity counts as ignored, as does any instance of an ignored class, subclasses
        // included.
        return activity == null || getIgnoredActivities().any { it.isInstance(activity) }
    }

    open fun sendSupportMail(context: Context) {
        context.sendSupportMail(getSupportMailAddress(), getSupportMailSubject())
    }

    open fun tag(context: Context, answer: Int) = Unit

    open fun disableNextBackgroundInterstitial() = Unit

    protected abstract fun getSupportMailAddress(): String
    protected abstract fun getSupportMailSubject(): String

    /**
     * Number of counted launches between prompts; EasyRateManager resets its stored countdown
     * whenever this value differs from the one it saved.
     */
    open val recurrence: Int = 5
}
