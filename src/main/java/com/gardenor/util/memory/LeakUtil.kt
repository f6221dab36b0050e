package com.gardenor.util.memory

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import com.gardenor.util.application.DefaultLifecycleCallbacksAdapter

internal object LeakUtil {

    /**
     * Watches the focus of the activities whose class is in one of [packageNames], so that the
     * input method manager lets go of their views once they are gone.
     */
    fun installLeakFixes(application: Application, packageNames: Collection<String>) {
        val inputMethodManager = application.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        val cleaner = ReferenceCleaner(inputMethodManager)
        application.registerActivityLifecycleCallbacks(object : DefaultLifecycleCallbacksAdapter() {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                val className = activity.javaClass.name
                if (packageNames.any { className.startsWith("$it.") }) {
                    activity.window.decorView.viewTreeObserver.addOnGlobalFocusChangeListener(cleaner)
                }
            }
        })
    }
}
