package com.gardenor.util.databinding

import androidx.viewbinding.ViewBinding

/**
 * Implemented by the owner of a [ViewBindingProperty] that wants to release what it bound before the
 * binding is dropped, when its lifecycle is destroyed.
 */
fun interface BindingCleaner<T : ViewBinding> {
    fun onDestroyBinding(binding: T)
}
