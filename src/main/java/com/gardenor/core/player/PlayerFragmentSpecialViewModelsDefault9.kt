/*
 * Provides CreationExtras for a viewModels() delegate. A non-null answer from the optional
 * producer is returned before the Lazy owner is resolved; otherwise the owner's default extras or
 * Empty are used, so the result is never null.
 */
package com.gardenor.core.player

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

// Uses the given extras, else the owner's default extras, else empty extras.
class PlayerFragmentSpecialViewModelsDefault9(
    private val extrasProducer: (() -> CreationExtras?)?,
    private val ownerDelegate: Lazy<ViewModelStoreOwner>,
) : () -> CreationExtras {

    override fun invoke(): CreationExtras {
        var creationExtras: CreationExtras?
        val function0 = extrasProducer
        if (function0 != null) {
            creationExtras = function0.invoke()
            // A null answer from the producer drops through to the owner rather than being
            // returned.
            if (creationExtras != null) {
                return creationExtras
            }
        }
        // Forcing the Lazy here creates the owner once; subsequent calls reuse it.
        val owner: ViewModelStoreOwner = ownerDelegate.value
        val hasDefaultViewModelProviderFactory = owner as? HasDefaultViewModelProviderFactory
        creationExtras = hasDefaultViewModelProviderFactory?.defaultViewModelCreationExtras
        // Empty stands in when the owner lacks HasDefaultViewModelProviderFactory.
        return creationExtras ?: CreationExtras.Empty
    }
}
