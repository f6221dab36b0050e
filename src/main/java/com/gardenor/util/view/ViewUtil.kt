@file:JvmName("ViewUtil")

package com.gardenor.util.view

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.core.view.descendants

/**
 * Recursive search for an [android.view.View] child by its class.
 * Use [findFirstParentByClass] instead if then need to find a parent.
 *
 * @param viewClass Child class to find.
 * @return [View] child found or null.
 */
fun <V : View> View.findView(viewClass: Class<out V>): V? {
    // The receiver is checked before its descendants, so a matching root is returned even when a
    // descendant would also match.
    if (viewClass.isInstance(this)) return viewClass.cast(this)

    return if (this is ViewGroup) {
        descendants.firstOrNull { viewClass.isInstance(it) }?.let { viewClass.cast(it) }
    } else {
        null
    }
}

@JvmName("reifiedFindViewByClass")
inline fun <reified V : View> View.findViewByClass() = findView(V::class.java)

/**
 * Recursive search for an [android.view.View] parent by its class.
 * Use [findView] instead if then need to find a child.
 *
 * @param viewClass Parent class to find.
 * @return [View] parent found or null.
 */
tailrec fun <V : View> View.findFirstParentByClass(viewClass: Class<out V>): V? =
        if (viewClass.isInstance(this)) viewClass.cast(this) else (parent as? View)?.findFirstParentByClass(viewClass)

@JvmName("reifiedFindFirstParentByClass")
inline fun <reified V : View> View.findFirstParentByClass() = findFirstParentByClass(V::class.java)

fun <V : View> View.findViews(viewClass: Class<out V>): List<V> {
    if (this is ViewGroup) {
        return mutableListOf<V>().apply {
            // The receiver is tested first, so when it matches it is always the first element,
            // followed by matching descendants in traversal order.
            if (viewClass.isInstance(this@findViews)) add(viewClass.cast(this@findViews) as V)
            descendants.filter { viewClass.isInstance(it) }.forEach {
                viewClass.cast(it)?.let { view -> add(view) }
            }
        }
    }
    // A plain View has no descendants, so only the receiver itself can match.
    if (viewClass.isInstance(this@findViews)) return listOf(viewClass.cast(this@findViews) as V)
    return emptyList()
}

@JvmName("reifiedFindViewsByClass")
inline fun <reified V : View> View.findViewsByClass() = findViews(V::class.java)

/**
 * Set the [bottomPadding] of a [View].
 */
var View.bottomPadding
    get() = paddingBottom
    set(value) = setPadding(paddingLeft, paddingTop, paddingRight, value)

/**
 * Set the [topPadding] of a [View].
 */
var View.topPadding
    get() = paddingTop
    set(value) = setPadding(paddingLeft, value, paddingRight, paddingBottom)

/**
 * Set the [leftPadding] of a [View].
 */
var View.leftPadding
    get() = paddingLeft
    set(value) = setPadding(value, paddingTop, paddingRight, paddingBottom)

/**
 * Set the [rightPadding] of a [View].
 */
var View.rightPadding
    get() = paddingRight
    set(value) = setPadding(paddingLeft, paddingTop, value, paddingBottom)

/**
 * Set the bottom margin of a [ViewGroup.MarginLayoutParams].
 */
var View.bottomMargin
    get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
    set(value) {
        (layoutParams as? ViewGroup.MarginLayoutParams).apply {
            // For layout params that are not MarginLayoutParams the chain yields null, so nothing
            // is reassigned and the setter does nothing, while the getter reports 0.
            this?.bottomMargin = value
        }?.let { layoutParams = it }
    }

/**
 * Set the top margin of a [ViewGroup.MarginLayoutParams].
 */
var View.topMargin
    get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
    set(value) {
        (layoutParams as? ViewGroup.MarginLayoutParams).apply {
            this?.topMargin = value
        }?.let { layoutParams = it }
    }

/**
 * Set the left margin of a [ViewGroup.MarginLayoutParams].
 */
var View.leftMargin
    get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
    set(value) {
        (layoutParams as? ViewGroup.MarginLayoutParams).apply {
            this?.leftMargin = value
        }?.let { layoutParams = it }
    }

/**
 * Set the right margin of a [ViewGroup.MarginLayoutParams].
 */
var View.rightMargin
    get() = (layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0
    set(value) {
        (layoutParams as? ViewGroup.MarginLayoutParams).apply {
            this?.rightMargin = value
        }?.let { layoutParams = it }
    }

fun setWidth(view: View, width: Int) {
    (view.layoutParams as ViewGroup.LayoutParams).apply {
        this.width = width
    }.let {
        // Setting the same params object back is what makes the view lay out again with the new
        // width.
        view.layoutParams = it
    }
}

fun setHeight(view: View, height: Int) {
    (view.layoutParams as ViewGroup.LayoutParams).apply {
        this.height = height
    }.let {
        view.layoutParams = it
    }
}

/**
 * Performs the given [updater] on the LayoutParams, then sets them back on the view.
 *
 * The current params are cast to [P] without checking their type.
 */
@JvmName("updateLayoutParams")
fun <P : ViewGroup.LayoutParams> View.javaUpdateLayoutParams(updater: LayoutParamsUpdater<P>) {
    // The cast to P is unchecked, so a wrong P fails with ClassCastException only when the updater
    // uses the params.
    layoutParams = (layoutParams as P).apply { updater.updateLayoutParams(this) }
}

/**
 * Visits the [View] descendants of this [ViewGroup] recursively.
 */
val ViewGroup.recursiveChildren: Sequence<View>
    get() = descendants

/**
 * Only direct children are tested, not deeper descendants, unlike recursiveChildren.
 */
fun ViewGroup.firstOrNull(predicate: (View) -> Boolean): View? {
    return this.children.firstOrNull { predicate(it) }
}
