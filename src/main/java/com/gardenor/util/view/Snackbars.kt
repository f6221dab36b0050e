package com.gardenor.util.view

import android.view.View
import com.google.android.material.snackbar.Snackbar

/**
 * A snackbar with this message for the long duration, anchored on this view. The caller shows it.
 */
fun View.longSnackbar(message: CharSequence): Snackbar =
    Snackbar.make(this, message, Snackbar.LENGTH_LONG)
