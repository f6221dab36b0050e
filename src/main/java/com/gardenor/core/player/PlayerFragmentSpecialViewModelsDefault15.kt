/*
 * Picks the factory a viewModels() delegate uses to build its ViewModel: the owner's own default
 * factory when it offers one, the fragment's otherwise.
 */
package com.gardenor.core.player

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

// Uses the owner's default factory, else the fragment's.
class PlayerFragmentSpecialViewModelsDefault15(
    private val thisViewModels: Fragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        // Forces the Lazy owner, which later calls reuse.
        val owner: ViewModelStoreOwner = ownerDelegate.value
        val it = owner as? HasDefaultViewModelProviderFactory
        val defaultViewModelProviderFactory: ViewModelProvider.Factory? = it?.defaultViewModelProviderFactory
        // Null here only means the owner does not implement HasDefaultViewModelProviderFactory.
        if (defaultViewModelProviderFactory != null) {
            return defaultViewModelProviderFactory
        }
        return thisViewModels.defaultViewModelProviderFactory
    }
}
