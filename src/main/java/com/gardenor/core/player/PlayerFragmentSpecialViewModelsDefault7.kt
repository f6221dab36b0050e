/*
 * Calls the wrapped producer on every invocation and returns the owner it produces, keeping no
 * copy.
 */
package com.gardenor.core.player

import androidx.lifecycle.ViewModelStoreOwner

class PlayerFragmentSpecialViewModelsDefault7(private val ownerProducer: () -> ViewModelStoreOwner) : () -> ViewModelStoreOwner {

    override fun invoke(): ViewModelStoreOwner {
        return ownerProducer.invoke()
    }
}
