package com.gardenor.util.databinding

import android.view.View
import androidx.annotation.IdRes
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding
import com.gardenor.util.view.requireWindow

class DialogFragmentViewBindingProperty<DF : DialogFragment, T : ViewBinding>(
   bindingClass: Class<T>,
   @IdRes private val rootViewId: Int = 0,
) : ReflectionViewBindingProperty<DF, T>(bindingClass) {
    /**
     * Tied to the view lifecycle when the fragment has a view, so the binding is dropped when the view is destroyed;
     * otherwise tied to the fragment itself.
     */
    override fun getLifecycleOwner(thisRef: DF): LifecycleOwner =
        if (thisRef.view == null) thisRef else thisRef.viewLifecycleOwner
    /**
     * requireDialog() throws if the dialog has not been created yet.
     */
    override fun getView(thisRef: DF): View = thisRef.requireDialog().requireWindow().decorView.let { view ->
        if(rootViewId == 0) view else ViewCompat.requireViewById<View>(view, rootViewId)
    }
}
