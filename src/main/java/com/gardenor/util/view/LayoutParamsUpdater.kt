package com.gardenor.util.view

import android.view.ViewGroup

/**
 * Changes the [ViewGroup.LayoutParams] handed to it, for Java callers of updateLayoutParams.
 */
fun interface LayoutParamsUpdater<P : ViewGroup.LayoutParams> {
    fun updateLayoutParams(params: P)
}
