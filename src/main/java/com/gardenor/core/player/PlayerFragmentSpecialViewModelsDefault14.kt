/*
 * Supplies CreationExtras for a viewModels() delegate in three tiers. A caller producer that
 * returns non-null ends the call before the Lazy owner is touched, so the owner is resolved only
 * when the producer is absent or answers null.
 */
package com.gardenor.core.player

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

// Uses the given extras, else the owner's default extras, else empty extras.
class PlayerFragmentSpecialViewModelsDefault14(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> CreationExtras {

    override fun invoke(): CreationExtras {
        var creationExtras: CreationExtras?
        val function0 = extrasProducer
        if (function0 != null) {
            creationExtras = function0.invoke()
            // A producer that returns null falls through to the owner, just as if no producer had
            // been given.
            if (creationExtras != null) {
                return creationExtras
            }
        }
        val owner: ViewModelStoreOwner = ownerDelegate.value
        val hasDefaultViewModelProviderFactory = owner as? HasDefaultViewModelProviderFactory
        creationExtras = hasDefaultViewModelProviderFactory?.defaultViewModelCreationExtras
        // Empty covers owners that do not implement HasDefaultViewModelProviderFactory.
        return creationExtras ?: CreationExtras.Empty
    }
}
