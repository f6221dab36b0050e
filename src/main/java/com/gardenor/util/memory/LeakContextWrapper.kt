package com.gardenor.util.memory

import android.content.Context
import android.content.ContextWrapper

/**
 * Context wrapper to use as based context when using a temporary context (during inflation for example)
 * Create your context wrapper with it when testing memory leaks to avoid false positive.
 */
class LeakContextWrapper(base: Context) : ContextWrapper(base) {
    override fun getSystemService(name: String): Any? {
        // Avoid leaking AudioManager
        return when (name) {
            Context.AUDIO_SERVICE -> applicationContext.getSystemService(name)
            else -> super.getSystemService(name)
        }
    }
}
