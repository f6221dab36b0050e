/*
 * Chooses the ViewModelProvider.Factory for a viewModels() delegate, resolving the Lazy owner on
 * every call and preferring its default factory.
 */
package com.gardenor.core.player

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

// Uses the owner's default factory, else the fragment's.
class PlayerFragmentSpecialViewModelsDefault5(
    private val thisViewModels: Fragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        val owner: ViewModelStoreOwner = ownerDelegate.value
        val hasDefaultViewModelProviderFactory = owner as? HasDefaultViewModelProviderFactory
        // The fragment's factory is used only when the owner does not implement
        // HasDefaultViewModelProviderFactory.
        return hasDefaultViewModelProviderFactory?.defaultViewModelProviderFactory
            ?: thisViewModels.defaultViewModelProviderFactory
    }
}
