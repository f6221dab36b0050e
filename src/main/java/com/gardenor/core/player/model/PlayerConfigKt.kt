package com.gardenor.core.player.model

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * The same drawable is the placeholder and the error image, and the url is passed on even when null.
 */
internal val GLIDE_IMAGE_LOADER: (ImageView, String?, Drawable?) -> Unit = { imageView, url, drawable ->
    Glide.with(imageView).load(url).placeholder(drawable).error(drawable).into(imageView)
}
