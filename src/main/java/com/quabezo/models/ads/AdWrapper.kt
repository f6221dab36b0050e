/*
 * Puts a Smart AdDetails or an AdMob NativeAd behind one set of display fields and tags each
 * wrapper with SMART or ADMOB. Callers check type to know which object getWrappedAd returns.
 */
package com.quabezo.models.ads

import android.content.Context
import android.net.Uri
import com.google.android.gms.ads.nativead.NativeAd
import com.quabezo.R
import com.quabezo.models.api.ads.AdDetails

data class AdWrapper private constructor(
    private val ad: Any,
    @get:Type val type: Int,
    val title: CharSequence?,
    val description: CharSequence?,
    val sponsorMention: CharSequence?,
    val callToAction: CharSequence?,
    val imageUri: Uri? = null
) {
    companion object {
        const val SMART = 0
        const val ADMOB = 1

        @Retention(AnnotationRetention.RUNTIME)
        annotation class Type
    }

    constructor(
        ad: AdDetails,
        big: Boolean
    ) : this(
        ad,
        SMART,
        ad.articleTitle,
        ad.description,
        ad.sponsorMention,
        ad.callToAction,
        (if (big) ad.imageBig else ad.image)?.let {
            Uri.parse(it)
        }
    )

    /**
     * The sponsor text is a fixed resource string and imageUri stays null.
     */
    constructor(
        context: Context,
        ad: NativeAd
    ) : this(
        ad,
        ADMOB,
        ad.headline,
        ad.body,
        context.getString(R.string.sponsored_advertiser),
        ad.callToAction
    )

    /**
     * The cast is unchecked, so asking for the wrong type fails only where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any?> getWrappedAd(): T? = ad as T?
}
