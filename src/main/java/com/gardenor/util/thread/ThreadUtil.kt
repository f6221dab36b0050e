@file:JvmName("ThreadUtil")

package com.gardenor.util.thread

import android.os.Handler
import android.os.Looper

fun checkMainThread(lazyMsg: () -> Any = { "Current thread is not the main thread" }) =
    check(isInMainThread(), lazyMsg)

fun isInMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

/**
 * Runs inline on the main thread; from any other thread it is queued on the main looper.
 */
fun postInMainThread(body: () -> Unit) {
    if (isInMainThread()) {
        body()
    } else {
        mainHandler.post(body)
    }
}

/**
 * Posts a runnable in UI thread if current thread is not the UI thread
 */
fun postInMainThread(runnable: Runnable) {
    if (isInMainThread()) {
        runnable.run()
    } else {
        mainHandler.post(runnable)
    }
}

/**
 * Created on first use, always bound to the main looper whatever thread touches it first.
 */
val mainHandler: Handler by lazy {
    Handler(Looper.getMainLooper())
}
