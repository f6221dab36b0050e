@file:JvmName("ResourcesUtil")

package com.gardenor.util.resource

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.net.Uri
import android.util.Log
import android.util.TypedValue
import androidx.annotation.AnyRes
import androidx.annotation.ArrayRes
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.StyleableRes
import com.gardenor.util.primitives.getCachedField

private const val TAG = "ResourceUtil"

/**
 * Get an android dimension by name.
 *
 * @return 0 if not found, value correct if found.
 */
@Suppress("DiscouragedApi")
@SuppressLint("DiscouragedApi")
fun Context.getAndroidViewDimen(identifier: String): Int {
	// getIdentifier returns 0 when the framework has no dimen of that name, so 0 also serves as
	// the "not found" result.
	val resId: Int = resources.getIdentifier(identifier, "dimen", "android")
	return if (resId != 0) {
		resources.getDimensionPixelSize(resId)
	} else 0
}

/**
 * Resolves a color attribute from the context's theme.
 */
@ColorInt
fun Context.getColorFromAttribute(@AttrRes resId: Int): Int {
	val value = TypedValue()
	// With resolveRefs true, attribute references are followed to the final value, so data holds
	// the color itself and not a reference id.
	theme.resolveAttribute(resId, value, true)
	return value.data
}

/**
 * Get a resource id by its class and field name.
 *
 * @return 0 if the field is not found or not accessible.
 * */
fun getResourceId(resourceClass: Class<*>, name: String): Int =
	try {
		// getInt(null) reads a static field, which is how resource classes expose their ids. A
		// missing field also yields 0.
		resourceClass.getCachedField(name)?.getInt(null) ?: 0
	} catch (e: IllegalAccessException) {
		Log.w(TAG, "Unable to find resource with name $name", e)
		0
	}

/** Get name of a resource by id. */
@Throws(Resources.NotFoundException::class)
fun Context.getResourceName(@AnyRes id: Int): String = resources.getResourceEntryName(id)

/**
 * Returns an Uri pointing to the given resource. This uri can be set to an ImageView src to display it.
 *
 * @param resId Id of  Drawable, Raw or array resource.
 * @return Uri pointing to the resource with format
 * `scheme://authority/resType/resName`.
 */
fun Context.getResourceUri(@AnyRes resId: Int): Uri =
	Uri.Builder()
		.scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
		.authority(resources.getResourcePackageName(resId))
		.appendPath(resources.getResourceTypeName(resId))
		.appendPath(resources.getResourceEntryName(resId))
		.build()

/**
 * getString returns null when the attribute is not set, which turns into an
 * IllegalArgumentException here.
 */
fun TypedArray.requireString(@StyleableRes index: Int): String =
	requireNotNull(getString(index)) { "No string for provided index" }

inline fun <R> Resources.useTypedArray(
	@ArrayRes arrayId: Int,
	block: (TypedArray) -> R
): R {
	// The array is recycled once block returns, so block must not keep or return the TypedArray
	// itself.
	val array = obtainTypedArray(arrayId)
	try {
		return block(array)
	} finally {
		array.recycle()
	}
}
