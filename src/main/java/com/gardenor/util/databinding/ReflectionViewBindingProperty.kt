/*
 * Creates the binding by invoking the binding class's bind(View) method with a null receiver on
 * the view from getView.
 */
package com.gardenor.util.databinding

import android.view.View
import androidx.viewbinding.ViewBinding
import com.gardenor.util.primitives.requireMethod

abstract class ReflectionViewBindingProperty<R, T : ViewBinding>(
    private val bindingClass: Class<T>
) : ViewBindingProperty<R, T>() {
    override fun bindView(thisRef: R): T = bindingClass
        .requireMethod("bind", View::class.java)
        .invoke(null, getView(thisRef)) as T
    protected abstract fun getView(thisRef: R): View
}
