package com.gardenor.core.state

import android.app.Activity

/**
 * Told when the whole application goes to the background and comes back to the foreground.
 */
interface EasyApplicationStateListener {
    /**
     * The application went to the background (no activity started any more).
     */
    fun onBecameBackground()

    /**
     * The application came back to the foreground.
     *
     * @param activity the activity now visible
     * @param elapsedBackgroundTime time spent in the background, in milliseconds
     */
    fun onBecameForeground(activity: Activity, elapsedBackgroundTime: Long)
}
