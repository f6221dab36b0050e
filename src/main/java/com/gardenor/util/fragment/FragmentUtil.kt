package com.gardenor.util.fragment

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import kotlin.properties.ReadOnlyProperty

fun <T : Any> argument(name: String? = null): ReadOnlyProperty<Fragment, T?> = ArgumentDelegate(name)

/**
 * Create a new fragment instance from the [bundle].
 *
 * @param bundle The fragment's arguments.
 */
inline fun <reified F : Fragment> fragment(bundle: Bundle?): F {
    // Needs a public no-argument constructor, or newInstance throws. Arguments are set before the
    // fragment is attached, and a null bundle leaves it with no arguments.
    return F::class.java.newInstance().apply { arguments = bundle }
}

/**
 * Add a [fragment] onto the [FragmentActivity].
 *
 * @param fragment      An instance of the fragment to add.
 * @param id            The identifier of the container in which to add the fragment.
 * @param tag           The optional tag to apply to the added fragment.
 * @param otherActions  A transaction bloc to apply other fragment transaction actions (such as addToBackStack() or setTransition()).
 */
fun FragmentActivity.addFragment(fragment: Fragment, @IdRes id: Int, tag: String? = null,
        otherActions: FragmentTransaction.() -> Unit = {}) {
    // commit() is asynchronous, and calling it after the activity state has been saved throws
    // IllegalStateException.
    supportFragmentManager.beginTransaction().apply {
        add(id, fragment, tag)
        // Runs after add in the same transaction, so addToBackStack or a transition applies to
        // this add and everything is committed once.
        otherActions.invoke(this)
    }.commit()
}

/**
 * Remove a [fragment] from the [FragmentActivity].
 *
 * @param fragment      An instance of the fragment to remove.
 * @param otherActions  A transaction bloc to apply other fragment transaction actions (such as addToBackStack() or setTransition()).
 */
fun FragmentActivity.removeFragment(fragment: Fragment, otherActions: FragmentTransaction.() -> Unit = {}) {
    supportFragmentManager.beginTransaction().apply {
        // remove is queued first, so anything added in otherActions, such as addToBackStack,
        // covers this removal.
        remove(fragment)
        otherActions.invoke(this)
    }.commit()
}

/**
 * Replace an existing fragment onto the activity with the [fragment] passed.
 *
 * @param fragment      An instance of the fragment to add.
 * @param id            The identifier of the container in which to add the fragment.
 * @param tag           The optional tag to apply to the added fragment.
 * @param otherActions  A transaction bloc to apply other fragment transaction actions (such as addToBackStack() or setTransition()).
 */
fun FragmentActivity.replaceFragment(fragment: Fragment, @IdRes id: Int, tag: String? = null,
        otherActions: FragmentTransaction.() -> Unit = {}) {
    supportFragmentManager.beginTransaction().apply {
        // replace removes every fragment currently in container id before adding this one.
        replace(id, fragment, tag)
        otherActions.invoke(this)
    }.commit()
}

/**
 * Create a new dialog fragment instance from the [bundle] and
 * directly display it on this activity.
 *
 * @param bundle The dialog fragment's arguments.
 * @param tag The optional tag to apply to the added fragment.
 */
inline fun <reified DF : DialogFragment> FragmentActivity.showDialogFragment(
    bundle: Bundle = Bundle(),
    tag: String? = null
) {
    val df = DF::class.java.newInstance()
    df.arguments = bundle
    // show() adds and commits the dialog on its own, and the tag is what findFragmentByTag can
    // later use to find it. The default empty Bundle means arguments are never null here.
    df.show(supportFragmentManager, tag)
}

// ------------------------------ FragmentManager helper functions ------------------------------------

/**
 * Create a new method to start a fragment transaction on a [FragmentManager].
 *
 * @param action Fragment transaction goes here.
 */
inline fun FragmentManager.transaction(action: FragmentTransaction.() -> Unit) =
    beginTransaction().apply { action() }.commit()

/**
 * Add a [fragment] onto the [FragmentManager].
 *
 * @param fragment      An instance of the fragment to add.
 * @param id            The identifier of the container in which to add the fragment.
 * @param tag           The optional tag to apply to the added fragment.
 * @param otherActions  A transaction bloc to apply other fragment transaction actions (such as addToBackStack() or setTransition()).
 */
inline fun FragmentManager.addFragment(fragment: Fragment, @IdRes id: Int, tag: String? = null,
        crossinline otherActions: FragmentTransaction.() -> Unit = {}) {
    // crossinline stops otherActions from using a bare return to leave the caller, so the commit
    // below always runs.
    beginTransaction().apply{
        add(id, fragment, tag)
        otherActions()
    }.commit()
}

/**
 * Remove a [fragment] from the [FragmentManager].
 *
 * @param fragment      An instance of the fragment to remove.
 * @param otherActions  A transaction bloc to apply other fragment transaction actions (such as addToBackStack() or setTransition()).
 */
inline fun FragmentManager.removeFragment(fragment: Fragment,
        crossinline otherActions: FragmentTransaction.() -> Unit = {}) {
    beginTransaction().apply{
        remove(fragment)
        otherActions()
    }.commit()
}

/**
 * Replace an existing fragment onto the [FragmentManager] with the [fragment] passed.
 *
 * @param fragment      An instance of the fragment to add.
 * @param id            The identifier of the container in which to add the fragment.
 * @param tag           The optional tag to apply to the added fragment.
 * @param otherActions  A transaction bloc to apply other fragment transaction actions (such as addToBackStack() or setTransition()).
 */
inline fun FragmentManager.replaceFragment(fragment: Fragment, @IdRes id: Int, tag: String? = null,
        crossinline otherActions: FragmentTransaction.() -> Unit = {}) {
    beginTransaction().apply{
        replace(id, fragment, tag)
        otherActions()
    }.commit()
}

/**
 * Create a new dialog fragment instance from the [bundle] and
 * directly display it on this fragment manager.
 *
 * @param bundle The dialog fragment's arguments.
 * @param tag The optional tag to apply to the added fragment.
 */
inline fun <reified DF : DialogFragment> FragmentManager.showDialogFragment(
    bundle: Bundle = Bundle(),
    tag: String? = null
) {
    val df = DF::class.java.newInstance()
    df.arguments = bundle
    df.show(this, tag)
}

// ------------------------------ Fragment helper functions ------------------------------------

/**
 * Add a [fragment] onto the [Fragment]'s child [FragmentManager].
 *
 * @param fragment      An instance of the fragment to add.
 * @param id            The identifier of the container in which to add the fragment.
 * @param tag           The optional tag to apply to the added fragment.
 * @param otherActions  A transaction bloc to apply other fragment transaction actions (such as addToBackStack() or setTransition()).
 */
inline fun Fragment.addFragment(fragment: Fragment, @IdRes id: Int, tag: String? = null,
        crossinline otherActions: FragmentTransaction.() -> Unit = {}) {
    // childFragmentManager is only available once this fragment is attached, and id must name a
    // container inside this fragment's own view.
    childFragmentManager.beginTransaction().apply{
        add(id, fragment, tag)
        otherActions()
    }.commit()
}

/**
 * Remove a [fragment] from the [Fragment]'s child [FragmentManager].
 *
 * @param fragment      An instance of the fragment to remove.
 * @param otherActions  A transaction bloc to apply other fragment transaction actions (such as addToBackStack() or setTransition()).
 */
inline fun Fragment.removeFragment(fragment: Fragment,
        crossinline otherActions: FragmentTransaction.() -> Unit = {}) {
    childFragmentManager.beginTransaction().apply{
        remove(fragment)
        otherActions()
    }.commit()
}

/**
 * Replace an existing fragment onto the [Fragment]'s child [FragmentManager] with the [fragment] passed.
 *
 * @param fragment      An instance of the fragment to add.
 * @param id            The identifier of the container in which to add the fragment.
 * @param tag           The optional tag to apply to the added fragment.
 * @param otherActions  A transaction bloc to apply other fragment transaction actions (such as addToBackStack() or setTransition()).
 */
inline fun Fragment.replaceFragment(fragment: Fragment, @IdRes id: Int, tag: String? = null,
        crossinline otherActions: FragmentTransaction.() -> Unit = {}) {
    childFragmentManager.beginTransaction().apply{
        replace(id, fragment, tag)
        otherActions()
    }.commit()
}

/**
 * Create a new dialog fragment instance from the [bundle] and
 * directly display it on this fragment.
 *
 * @param bundle The dialog fragment's arguments.
 * @param tag The optional tag to apply to the added fragment.
 */
inline fun <reified DF : DialogFragment> Fragment.showDialogFragment(
    bundle: Bundle = Bundle(),
    tag: String? = null
) {
    // The dialog is a child of this fragment, so it follows this fragment's lifecycle rather than
    // the activity's.
    val df = DF::class.java.newInstance()
    df.arguments = bundle
    df.show(childFragmentManager, tag)
}
