/*
 * Executor that queues every command on the main-looper handler, even when already on the main
 * thread.
 */
package com.gardenor.util.thread

import java.util.concurrent.Executor

object MainThreadExecutor : Executor {
    override fun execute(command: Runnable) {
        mainHandler.post(command)
    }
}
