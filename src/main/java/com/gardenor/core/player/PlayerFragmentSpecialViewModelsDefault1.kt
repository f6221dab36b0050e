package com.gardenor.core.player

import androidx.fragment.app.Fragment

// Default owner producer of a viewModels() delegate: the fragment itself.
class PlayerFragmentSpecialViewModelsDefault1(private val thisViewModels: Fragment) : () -> Fragment {

    /**
     * Returns the same fragment on every call and never builds another owner.
     */
    override fun invoke(): Fragment {
        return thisViewModels
    }
}
