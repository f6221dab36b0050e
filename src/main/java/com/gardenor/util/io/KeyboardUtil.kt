package com.gardenor.util.io

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Close the keyboard for the current focused view
 * or an `android.R.id.content` instance
 */
fun Activity.closeKeyboard() = closeKeyboard(viewForKeyboard)


/**
 * Falls back to the content view, then to a new View, so a view is always returned. A new View has
 * no window token.
 */
private val Activity.viewForKeyboard: View
	get() = currentFocus ?: findViewById(android.R.id.content) ?: View(this)

/**
 * Open the keyboard for the current focused view
 * or an `android.R.id.content` instance
 */
fun Activity.openKeyboard() = openKeyboard(viewForKeyboard)


/**
 * Close the keyboard for the current [Fragment]
 */
fun Fragment.closeKeyboard() {
	// Does nothing while the fragment has no view or no context.
	view?.let { context?.closeKeyboard(it) }
}

/**
 * Open the keyboard for the current [Fragment]
 */
fun Fragment.openKeyboard() {
	view?.let { context?.openKeyboard(it) }
}


fun Context.closeKeyboard(view: View) {
	ContextCompat.getSystemService(this, InputMethodManager::class.java)?.let {
		// Flags 0 hide the keyboard however it was shown.
		it.hideSoftInputFromWindow(
			view.windowToken,
			0
		)
	}
}

fun Context.openKeyboard(view: View) {
	ContextCompat.getSystemService(this, InputMethodManager::class.java)?.showSoftInput(
		view,
		0
	)
}
