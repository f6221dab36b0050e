/*
 * Shows short or long Toast messages from any Context, taking either a string resource id or a
 * CharSequence, and each toast is built and shown at once.
 */
package com.gardenor.util.view

import android.content.Context
import android.widget.Toast

@Suppress("unused")
fun Context.longToast(resId: Int) {
    Toast.makeText(this, resId, Toast.LENGTH_LONG).show()
}

fun Context.toast(resId: Int) {
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
}

@Suppress("unused")
fun Context.longToast(message: CharSequence) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}

fun Context.toast(message: CharSequence) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}
