package com.gardenor.core.player

import androidx.fragment.app.Fragment

// Default owner producer of a viewModels() delegate: the fragment itself.
class PlayerFragmentSpecialViewModelsDefault11(private val thisViewModels: Fragment) : () -> Fragment {

    /**
     * Returns the fragment passed in, unchanged, on each call.
     */
    override fun invoke(): Fragment {
        return thisViewModels
    }
}
