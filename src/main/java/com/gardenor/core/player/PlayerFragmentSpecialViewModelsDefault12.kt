/*
 * Passes each call straight to the wrapped producer and returns whatever owner it gives, without
 * caching it.
 */
package com.gardenor.core.player

import androidx.lifecycle.ViewModelStoreOwner

class PlayerFragmentSpecialViewModelsDefault12(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {

    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer.invoke()
    }
}
