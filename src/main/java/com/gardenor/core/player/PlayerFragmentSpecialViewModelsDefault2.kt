/*
 * Forwards each call to the wrapped owner producer and hands back its result unchanged, with no
 * caching.
 */
package com.gardenor.core.player

import androidx.lifecycle.ViewModelStoreOwner

class PlayerFragmentSpecialViewModelsDefault2(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {

    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer.invoke()
    }
}
