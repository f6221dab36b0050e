package com.gardenor.performance

/**
 * Implemented by an activity that wants to know it was created as part of a cold start.
 */
interface ColdStartInfoReceiver {
    fun onCreatedFromColdStart()
}
