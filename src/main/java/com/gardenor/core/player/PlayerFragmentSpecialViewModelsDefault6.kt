package com.gardenor.core.player

import androidx.fragment.app.Fragment

// Default owner producer of a viewModels() delegate: the fragment itself.
class PlayerFragmentSpecialViewModelsDefault6(private val thisViewModels: Fragment) : () -> Fragment {

    /**
     * Always hands back the same fragment instance it was built with.
     */
    override fun invoke(): Fragment {
        return thisViewModels
    }
}
