/*
 * Requests downloadable fonts from the Google Play services font provider and applies them to text
 * views. getFont wraps a query string, such as the Roboto weight constants, in a FontRequest
 * checked against the bundled certificate array, and hands the fetch to the shared background
 * handler. FontRequestTextView holds its views weakly, so a pending request does not keep them
 * alive.
 */
package com.gardenor.util.resource

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import androidx.core.provider.FontsContractCompat.FontRequestCallback
import com.gardenor.util.R
import java.lang.ref.WeakReference

/**
 * Helpers to request downloadable Google fonts.
 */
object FontUtil {

    /**
     * The weight in each query selects the face, from 100 for thin to 700 for bold.
     */
    const val ROBOTO_THIN = "name=Roboto&weight=100"

    const val ROBOTO_LIGHT = "name=Roboto&weight=300"

    const val ROBOTO_MEDIUM = "name=Roboto&weight=500"

    const val ROBOTO_BOLD = "name=Roboto&weight=700"

    const val ROBOTO_REGULAR = "name=Roboto&weight=400"

    /**
     * Returns at once; the typeface or failure reason arrives later through callback.
     */
    @JvmStatic
    fun getFont(
        context: Context,
        query: String,
        callback: FontRequestCallback
    ) = FontsContractCompat.requestFont(
        context,
        FontRequest(
            "com.google.android.gms.fonts",
            "com.google.android.gms",
            query,
            R.array.com_google_android_gms_fonts_certs
        ),
        callback,
        handler
    )

    open class FontRequestTextView(
        vararg textViews: TextView
    ) : FontRequestCallback() {
        private val textViewsRefs: List<WeakReference<TextView>> = textViews.map { WeakReference(it) }

        private fun clearRefs() {
            textViewsRefs.forEach(WeakReference<TextView>::clear)
        }

        // Dropping the references on failure leaves the views with their current typeface.
        override fun onTypefaceRequestFailed(reason: Int) {
            clearRefs()
        }

        // Views already garbage collected are skipped by mapNotNull, and a null typeface is
        // assigned as given.
        override fun onTypefaceRetrieved(typeface: Typeface?) {
            textViewsRefs
                .mapNotNull(WeakReference<TextView>::get)
                .forEach { textView ->
                    textView.typeface = typeface
                }
        }
    }
}
