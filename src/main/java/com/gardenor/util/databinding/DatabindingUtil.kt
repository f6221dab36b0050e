/*
 * Provides viewBinding delegate factories for activities, dialog fragments and fragments, each
 * passing the reified binding class to the matching reflection-based property. For dialog
 * fragments, the default rootViewId of 0 binds the dialog window's decor view.
 */
package com.gardenor.util.databinding

import android.view.View
import androidx.activity.ComponentActivity
import androidx.annotation.IdRes
import androidx.databinding.adapters.ListenerUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import kotlin.properties.ReadOnlyProperty

inline fun <reified A : ComponentActivity, reified T : ViewBinding> A.viewBinding(
    @IdRes rootViewId: Int
): ReadOnlyProperty<A, T> = ActivityViewBindingProperty<A, T>(T::class.java, rootViewId)

inline fun <reified DF : DialogFragment, reified T : ViewBinding> DF.viewBinding(
    @IdRes rootViewId: Int = 0
): ReadOnlyProperty<DF, T> = DialogFragmentViewBindingProperty<DF, T>(T::class.java, rootViewId)

inline fun <reified F : Fragment, reified T : ViewBinding> F.viewBinding(): ReadOnlyProperty<F, T> = FragmentViewBindingProperty<F, T>(T::class.java)




/**
 * trackListener stores listener under idRes on view and returns the listener stored there before,
 * which is removed first. This keeps at most one tracked listener attached, and a null listener
 * only removes the old one.
 */
inline fun <T, L : Any, AR, RR> T.addAndTrack(
   view: View,
   listener: L?,
   @IdRes idRes: Int,
   addAction: T.(L) -> AR,
   removeAction: T.(L) -> RR
) {
   (ListenerUtil.trackListener(view, listener, idRes) as L?)?.let { removeAction(it) }
   listener?.let { addAction(it) }
}

fun <V : View, L : Any, AR, RR> V.addAndTrack(
   listener: L?,
   @IdRes idRes: Int,
   addAction: V.(L) -> AR,
   removeAction: V.(L) -> RR
) = addAndTrack(this, listener, idRes, addAction, removeAction)
