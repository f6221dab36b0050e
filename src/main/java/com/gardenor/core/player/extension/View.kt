package com.gardenor.core.player.extension

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.databinding.BindingAdapter
import com.bumptech.glide.Glide
import com.gardenor.core.playerwrapper.R

/**
 * Set background color according to the specified resource
 *
 * @param color Resource color
 */

@BindingAdapter("backgroundColor")
fun View.backgroundColor(color: Int?) {
    // This takes a color resource id, not a color value, and resolves it through the view's
    // context.
    color?.let { setBackgroundColor(ContextCompat.getColor(context, it)) }
}

@BindingAdapter("backgroundRounded")
fun View.backgroundRounded(@ColorInt color: Int?) {
    backgroundRounded(color, null)
}

fun View.clipToOutline(value: Boolean) {
    // Below Android M this does nothing, so the rounded corners may not clip content there.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        clipToOutline = value
    }
}

@BindingAdapter("image")
fun ImageView.image(thing: Any?) {
    // A String goes through Glide and an Int is read as a drawable resource id. Any other value,
    // null included, leaves the current image in place.
    when (thing) {
        is String -> {
            Glide.with(context)
                    .load(thing)
                    .into(this)
        }
        is Int -> {
            setImageDrawable(ContextCompat.getDrawable(context, thing))
        }
        is Drawable -> {
            setImageDrawable(thing)
        }
    }
}

/**
 * Pick the relevant visibility state according to the object
 *
 * @param thing Any object (Boolean, String...)
 */
@BindingAdapter("visibleOrGone")
fun View.toggleGone(thing: Any?) {
    toggleVisibilityWrapper(thing)
}

/**
 * Reduction (no thing or empty String -> Gone) of the possible states when toggling visibility
 *
 * @param visible True if visible, false otherwise
 */
fun View.toggleVisibilityImpl(visible: Boolean) {
    visibility = if (visible) {
        View.VISIBLE
    } else {
        View.GONE
    }
}

/**
 * Step one before toggling visibility
 *
 * @param thing Any object
 */
fun View.toggleVisibilityWrapper(thing: Any?) {
    // A Boolean is used as is, and text is visible only when non-empty. Any other value is visible
    // only when non-null.
    when (thing) {
        is Boolean -> toggleVisibilityImpl(thing)
        is CharSequence -> toggleVisibilityImpl(!TextUtils.isEmpty(thing))
        else -> toggleVisibilityImpl(thing != null)
    }
}

@BindingAdapter("backgroundRounded")
fun View.backgroundRounded(color: String?) {
    // The string must be hex without the leading hash, e.g. "FF0000" is parsed as "#FF0000".
    backgroundRounded(if (color.isNullOrEmpty()) null else Color.parseColor("#${color}"), null)
}

/**
 * Set a rounded background of the given color on current view
 *
 * @param color Color value
 * @param cornerRadius Corner radius, the material corner radius when null
 */
@BindingAdapter(value = ["backgroundRounded", "cornerRadius"], requireAll = false)
fun View.backgroundRounded(@ColorInt color: Int?, cornerRadius: Float? = null) {
    color?.let {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.cornerRadius =
                cornerRadius
                ?: context.resources.getDimension(R.dimen.material_corner_radius)
        drawable.setColor(it)
        background = drawable
        // Clipping to the outline keeps the content inside the rounded corners.
        clipToOutline(true)
    }
}
