package com.gardenor.core.ads.google

import com.google.android.gms.ads.AdListener

/**
 * A listener that ignores every event, set to drop a banner's previous listener.
 */
object EmptyAdListener : AdListener()
