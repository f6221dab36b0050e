/*
 * Looks up the ViewModelStore on the Lazy owner, which is resolved on the first call and reused
 * afterwards.
 */
package com.gardenor.core.player

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class PlayerFragmentSpecialViewModelsDefault3(private val ownerDelegate: Lazy<ViewModelStoreOwner>) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return ownerDelegate.value.viewModelStore
    }
}
