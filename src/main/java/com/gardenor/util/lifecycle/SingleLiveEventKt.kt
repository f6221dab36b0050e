package com.gardenor.util.lifecycle

/**
 * Lets its observers know when they should treat it.
 */
fun SingleLiveEvent<Unit>.call() = changeValue(Unit)
