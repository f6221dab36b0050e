@file:JvmName("ActivityUtil")

package com.gardenor.util.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KClass

/**
 * Util to easily create a new Intent for A.
 *
 * @param bundle bundle passed as extras in the Intent.
 * @param data data passed with the Intent.
 * @return the [Intent] created to launch the activity.
 */
inline fun <reified A : Activity> Context.intent(bundle: Bundle = Bundle(), data: Uri? = null): Intent =
        Intent(this, A::class.java).putExtras(bundle).setData(data)

/**
 * Util to easily create a new Intent for clazz.
 *
 * @param clazz the activity to open.
 * @param bundle bundle passed as extras in the Intent.
 * @return the [Intent] created to launch the activity.
 */
fun Context.intent(clazz: KClass<out Activity>, bundle: Bundle = Bundle()): Intent =
        Intent(this, clazz.java).putExtras(bundle)

/**
 * Util to easily create a new Intent for A.
 *
 * @param bundle bundle passed as extras in the Intent.
 * @param data data passed with the Intent.
 * @return the [Intent] created to launch the activity.
 */
inline fun <reified A : Activity> Fragment.intent(bundle: Bundle = Bundle(), data: Uri? = null): Intent =
        requireContext().intent<A>(bundle, data)

/**
 * Utility to start A, optionally clearing the task
 */
inline fun <reified A : Activity> Activity.startActivity(bundle: Bundle = Bundle(), options: Bundle? = null, requestCode: Int? = null, clearTask: Boolean = false, finishAfterLaunch: Boolean = false, intentActions: Intent.() -> Intent = { this }) {
    // The intent returned by intentActions is the one launched, so the lambda must return the
    // receiver or a replacement for it.
    val intent = intent(A::class, bundle).run {
        if (clearTask) {
            // CLEAR_TASK only takes effect together with NEW_TASK. The flags are added before
            // intentActions runs, so the lambda sees them and can change them.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .intentActions()
        } else intentActions()
    }

    // Passing requestCode selects the overload that can start for a result.
    startActivity(intent, options, requestCode, finishAfterLaunch)
}

/**
 * Utility to start A with an Intent without flags
 */
inline fun <reified A : Activity> Fragment.startActivity(bundle: Bundle = Bundle(), options: Bundle? = null, requestCode: Int? = null, intentActions: Intent.() -> Intent = { this }) {
    // requireContext throws IllegalStateException if the fragment is not attached.
    val intent = requireContext().intent(A::class, bundle).intentActions()
    this.startActivity(intent, options, requestCode)
}

inline fun <reified A : Activity> Activity.startActivity(bundle: Bundle = Bundle(), options: Bundle? = null, clearTask: Boolean = false, finishAfterLaunch: Boolean = false, intentActions: Intent.() -> Intent = { this }) {
    val intent = intent(A::class, bundle).run {
        if (clearTask) {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .intentActions()
        } else intentActions()
    }

    // This overload has no request code, so it always does a plain start.
    startActivity(intent, options, finishAfterLaunch)
}

/**
 * Utility to start A with an Intent without flags
 */
inline fun <reified A : Activity> Fragment.startActivity(bundle: Bundle = Bundle(), options: Bundle? = null, intentActions: Intent.() -> Intent = { this }) {
    val intent = requireContext().intent(A::class, bundle).intentActions()
    this.startActivity(intent, options)
}

/**
 * Utility to start clazz, optionally clearing the task
 */
fun <A : Activity> Activity.startActivity(clazz: KClass<out A>, bundle: Bundle = Bundle(), options: Bundle? = null, requestCode: Int? = null, clearTask: Boolean = false, finishAfterLaunch: Boolean = false, intentActions: Intent.() -> Intent = { this }) {
    val intent = intent(clazz, bundle).run {
        if (clearTask) {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .intentActions()
        } else intentActions()
    }

    startActivity(intent, options, requestCode, finishAfterLaunch)
}

/**
 * Utility to start clazz with an Intent without flags
 */
fun <A : Activity> Fragment.startActivity(clazz: KClass<out A>, bundle: Bundle = Bundle(), options: Bundle? = null, requestCode: Int? = null, intentActions: Intent.() -> Intent = { this }) {
    val intent = requireContext().intent(clazz, bundle).intentActions()
    this.startActivity(intent, options, requestCode)
}

fun <A : Activity> Activity.startActivity(clazz: KClass<out A>, bundle: Bundle = Bundle(), options: Bundle? = null, clearTask: Boolean = false, finishAfterLaunch: Boolean = false, intentActions: Intent.() -> Intent = { this }) {
    val intent = intent(clazz, bundle).run {
        if (clearTask) {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .intentActions()
        } else intentActions()
    }

    startActivity(intent, options, finishAfterLaunch)
}

/**
 * Utility to start clazz with an Intent without flags
 */
fun <A : Activity> Fragment.startActivity(clazz: KClass<out A>, bundle: Bundle = Bundle(), options: Bundle? = null, intentActions: Intent.() -> Intent = { this }) {
    val intent = requireContext().intent(clazz, bundle).intentActions()
    this.startActivity(intent, options)
}


/**
 * Utility to start the given Intent, for a result when a request code is given
 */
fun Activity.startActivity(intent: Intent, options: Bundle? = null, requestCode: Int? = null, finishAfterLaunch: Boolean = false) {
    // Activity's own two-argument startActivity member wins over this extension, so this is not
    // recursive. A null request code means no result is expected; any other value, zero included,
    // asks for a result.
    if (requestCode == null) startActivity(intent, options)
    else startActivityForResult(intent, requestCode, options)
    // Finishing runs only after the start call returns, so the current activity is still alive
    // when the launch is issued.
    if (finishAfterLaunch) finish()
}

/**
 * Utility to start the given Intent
 */
fun Activity.startActivity(intent: Intent, options: Bundle? = null, finishAfterLaunch: Boolean = false) {
    // Member startActivity(Intent, Bundle?) takes precedence over this extension, so this call
    // does not recurse.
    startActivity(intent, options)
    if (finishAfterLaunch) finish()
}

/**
 * Utility to start the given Intent, for a result when a request code is given
 */
fun Fragment.startActivity(intent: Intent, options: Bundle? = null, requestCode: Int? = null) {
    // The fragment's own startActivityForResult is used, so the result is delivered to this
    // fragment rather than to its host activity.
    if (requestCode == null) startActivity(intent, options)
    else startActivityForResult(intent, requestCode, options)
}

/**
 * Property delegate reading the activity extra with the given name.
 */
inline fun <reified E : Any> extra(name: String? = null): ReadOnlyProperty<Activity, E?> = ExtraDelegate<E>(name)

/**
 * Returns `true` if the given activity can do something, that is, when it is live and well.
 */
val Activity?.isExploitable: Boolean
    get() = this?.run { !isDestroyed && !isFinishing } == true
