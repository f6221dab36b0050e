/*
 * Wraps any caught failure so leak-fix errors are logged under one fixed message.
 */
package com.gardenor.util.memory

internal class LeakFixException(cause: Throwable) : Exception("Unable to fix leak", cause)
