package com.gardenor.core.player

/**
 * Marks player calls that bypass the fragment's own mode and lifecycle handling.
 */
@RequiresOptIn(level = RequiresOptIn.Level.WARNING, message = "Starts playback outside the player's own flow")
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION)
annotation class DelicatePlayerApi
