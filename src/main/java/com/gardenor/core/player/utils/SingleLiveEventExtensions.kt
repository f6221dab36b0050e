@file:JvmName("SingleLiveEventKt")

package com.gardenor.core.player.utils

/**
 * Trigger an event emission (note: the sent value is irrelevant here)
 */
fun SingleLiveEvent<Unit>.call() {
    // The Unit payload carries nothing; observers react only to the emission itself.
    changeValue(Unit)
}
