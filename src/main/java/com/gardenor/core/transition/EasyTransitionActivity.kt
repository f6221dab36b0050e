/*
 * Base activity that, unless a subclass turns it off, gives one cached transition delegate the
 * activity before super.onCreate runs and again after instance state is saved.
 */
package com.gardenor.core.transition

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.gardenor.core.transition.delegates.EasyTransitionActivityDelegate

open class EasyTransitionActivity : AppCompatActivity() {

    /**
     * The getter of easyTransitionDelegate builds a new delegate on each read, so caching the
     * first one lets both lifecycle hooks reach the same instance.
     */
    private val transitionDelegate by lazy {
        easyTransitionDelegate
    }

    protected open val easyTransitionDelegate : EasyTransitionActivityDelegate get() = EasyTransitionActivityDelegate()

    override fun onCreate(savedInstanceState: Bundle?) {
        if(enableSharedElementTransition()) {
            transitionDelegate.beforeOnCreate(this)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if(enableSharedElementTransition())
            transitionDelegate.onSaveInstanceState(this)
    }

    protected open fun enableSharedElementTransition() = true

}
