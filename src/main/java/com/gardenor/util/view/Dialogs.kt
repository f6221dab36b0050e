/*
 * Returns a dialog's window, throwing IllegalArgumentException when it is null.
 */
package com.gardenor.util.view

import android.app.Dialog
import android.view.Window

@Suppress("NOTHING_TO_INLINE")
inline fun Dialog.requireWindow(): Window = requireNotNull(window) { "Dialog has no window" }
