/*
 * Resolves the CreationExtras handed to a viewModels() delegate. An explicit producer is tried
 * first; the Lazy owner is resolved only after that producer is missing or returns null, and Empty
 * is the last resort, so the result is non-null.
 */
package com.gardenor.core.player

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

// Uses the given extras, else the owner's default extras, else empty extras.
class PlayerFragmentSpecialViewModelsDefault4(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> CreationExtras {

    override fun invoke(): CreationExtras {
        var creationExtras: CreationExtras?
        val function0 = extrasProducer
        if (function0 != null) {
            // The producer may itself answer null, in which case the owner's extras are used
            // instead.
            creationExtras = function0.invoke()
            if (creationExtras != null) {
                return creationExtras
            }
        }
        // First access to value creates the owner; later calls get the same instance.
        val viewModelStoreOwner: ViewModelStoreOwner = ownerDelegate.value
        val hasDefaultViewModelProviderFactory = viewModelStoreOwner as? HasDefaultViewModelProviderFactory
        creationExtras = hasDefaultViewModelProviderFactory?.defaultViewModelCreationExtras
        // Reached when the owner does not implement HasDefaultViewModelProviderFactory, so the
        // cast yielded null.
        if (creationExtras == null) {
            creationExtras = CreationExtras.Empty
        }
        return creationExtras
    }
}
