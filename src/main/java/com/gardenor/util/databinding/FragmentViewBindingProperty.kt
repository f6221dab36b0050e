/*
 * Binds to the fragment's requireView() root and caches against viewLifecycleOwner, so the binding
 * clears when the view is destroyed, not the fragment.
 */
package com.gardenor.util.databinding

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding

class FragmentViewBindingProperty<F : Fragment, T : ViewBinding>(
    bindingClass: Class<T>
) : ReflectionViewBindingProperty<F, T>(bindingClass) {
    override fun getLifecycleOwner(thisRef: F): LifecycleOwner = thisRef.viewLifecycleOwner
    override fun getView(thisRef: F): View = thisRef.requireView()
}
