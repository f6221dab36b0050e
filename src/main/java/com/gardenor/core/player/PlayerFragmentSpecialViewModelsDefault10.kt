/*
 * Supplies the ViewModelProvider.Factory for a viewModels() delegate, resolving the Lazy owner on
 * each call and falling back to the fragment's own default factory.
 */
package com.gardenor.core.player

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

// Uses the owner's default factory, else the fragment's.
class PlayerFragmentSpecialViewModelsDefault10(
    private val thisViewModels: Fragment,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        // Reading value forces the Lazy, so the owner is produced here on the first call and
        // reused after.
        val owner: ViewModelStoreOwner = ownerDelegate.value
        val it = owner as? HasDefaultViewModelProviderFactory
        var defaultViewModelProviderFactory: ViewModelProvider.Factory? = it?.defaultViewModelProviderFactory
        // Null only when the owner does not implement HasDefaultViewModelProviderFactory and the
        // cast gave null.
        if (defaultViewModelProviderFactory == null) {
            defaultViewModelProviderFactory = thisViewModels.defaultViewModelProviderFactory
        }
        return defaultViewModelProviderFactory
    }
}
