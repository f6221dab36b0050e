/*
 * Binds a ViewBinding to the activity's view with id rootViewId, which requireViewById must find
 * or it throws. The cached binding is tied to the activity's own lifecycle.
 */
package com.gardenor.util.databinding

import android.view.View
import androidx.activity.ComponentActivity
import androidx.annotation.IdRes
import androidx.core.app.ActivityCompat
import androidx.viewbinding.ViewBinding

class ActivityViewBindingProperty<A : ComponentActivity, T : ViewBinding>(
    bindingClass: Class<T>,
    @IdRes private val rootViewId: Int
) : ReflectionViewBindingProperty<A, T>(bindingClass) {
    override fun getLifecycleOwner(thisRef: A) = thisRef
    override fun getView(thisRef: A): View = ActivityCompat.requireViewById<View>(thisRef, rootViewId)
}
