/*
 * Holds the lazily started background thread that performs font fetches.
 */
@file:JvmName("FontUtilKt")

package com.gardenor.util.resource

import android.os.Handler
import android.os.HandlerThread

internal val handler by lazy {
    Handler(
        HandlerThread("fonts").apply { start() }.looper
    )
}
