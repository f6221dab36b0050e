/*
 * Binds the fields of one native ad into the views a ViewProvider exposes. Each text or image view
 * is hidden when its value is empty, and images are loaded through Glide. Subclasses supply the
 * ad's values and the provider; a Delegate handles clicks, destroy and hit. bindAdView attaches
 * the delegate as the click listener, detaches the root view from any parent, and returns the root
 * as wrapped by the delegate.
 */
package com.gardenor.core.ads.easy.nativead

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.ViewManager
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IntDef
import com.bumptech.glide.Glide
import com.google.android.gms.ads.nativead.MediaView
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

abstract class EasyNativeAdWrapper<AdType, ViewProvider : EasyNativeAdViewProvider>(
        protected val context: Context,
        val ad: AdType
) {
    companion object {
        /**
         * Cover modes: IMAGE shows the cover ImageView, MEDIA shows the MediaView, and NONE hides
         * both.
         */
        const val IMAGE = 0
        const val MEDIA = 1
        const val NONE = -1

        @IntDef(IMAGE, MEDIA, NONE)
        @Retention(AnnotationRetention.RUNTIME)
        annotation class CoverType
    }

    /**
     * Defaults to MEDIA, so unless a subclass overrides it the cover image is hidden and the media
     * view is shown.
     */
    @get:CoverType
    protected open val coverType: Int = MEDIA

    protected abstract var adViewProvider: ViewProvider

    protected abstract val adViewWrapperDelegate: Delegate<AdType, ViewProvider, *>

    /**
     * Each text binder defaults to bindTextView; override one to change how that field is shown.
     */
    protected open fun bindTitle(textView: TextView, title: String?) = bindTextView(textView, title)
    protected open fun bindSubtitle(textView: TextView, subtitle: String?) = bindTextView(textView, subtitle)
    protected open fun bindDescription(textView: TextView, description: String?) = bindTextView(textView, description)
    protected open fun bindCallToAction(textView: TextView, cta: String?) = bindTextView(textView, cta)
    protected open fun bindSponsorMention(textView: TextView, sponsorMention: String?) = bindTextView(textView, sponsorMention)
    protected open fun bindLogo(imageView: ImageView, logoUrl: String?) = bindImageView(imageView, logoUrl)

    protected abstract val title: String?
    protected abstract val subtitle: String?
    protected abstract val description: String?
    protected abstract val coverUrl: String?
    protected abstract val logoUrl: String?
    protected abstract val callToAction: String?
    protected abstract val sponsorMention: String?

    private fun setVisible(view: View, visible: Boolean) {
        if (visible) {
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * Null and "" both give GONE; the old text stays in the hidden view.
     */
    protected open fun bindTextView(textView: TextView, text: String?) {
        if (TextUtils.isEmpty(text)) {
            textView.visibility = View.GONE
        } else {
            textView.visibility = View.VISIBLE
            textView.text = text
        }
    }

    /**
     * Example: IMAGE with a URL loads the image and hides the MediaView; MEDIA passes a null URL,
     * so the image is hidden and the MediaView is shown; NONE hides both.
     */
    protected open fun bindCover(iv: ImageView?, mv: MediaView?, coverUrl: String?, @CoverType coverType: Int) {
        bindImageView(iv, if (coverType == IMAGE) coverUrl else null)
        mv?.let { setVisible(it, coverType == MEDIA) }
    }

    protected open fun bindImageView(iv: ImageView?, imageUrl: String?) {
        // An empty URL hides the view; with a URL but a null view, nothing happens.
        if (TextUtils.isEmpty(imageUrl)) {
            iv?.visibility = View.GONE
        } else if (iv != null) {
            iv.visibility = View.VISIBLE
            // Glide is tied to the wrapper's context, not to the view.
            Glide.with(context).load(imageUrl).into(iv)
        }
    }

    fun bindAdView(): View {
        // Optional views are bound only when the provider exposes them; the cover is always passed
        // because bindCover handles null views itself.
        adViewProvider.sponsorMention?.let {
            bindSponsorMention(it, sponsorMention)
        }

        adViewProvider.title?.let {
            bindTitle(it, title)
        }

        adViewProvider.subtitle?.let {
            bindSubtitle(it, subtitle)
        }

        bindCover(adViewProvider.cover, adViewProvider.media, coverUrl, coverType)

        adViewProvider.logo?.let {
            bindLogo(it, logoUrl)
        }

        adViewProvider.description?.let {
            bindDescription(it, description)
        }

        adViewProvider.callToAction?.let {
            bindCallToAction(it, callToAction)
        }

        // Every click on the root view goes to the delegate.
        adViewProvider.view.setOnClickListener(adViewWrapperDelegate)

        // A view can have only one parent, so re-adding the same provider view elsewhere would
        // throw without this step.
        cleanupView(adViewProvider.view)

        // The default wrapView returns the view unchanged.
        return adViewWrapperDelegate.wrapView(adViewProvider.view)
    }

    // Detaches the view from its current parent so it can be attached elsewhere
    private fun cleanupView(view: View) {
        val parent = view.parent

        // ViewGroup implements ViewManager; any other parent is left attached.
        if (parent is ViewManager) {
            parent.removeView(view)
        }
    }

    /**
     * Holds the wrapper it serves; it acts as the click listener and must implement destroy and
     * hit.
     */
    abstract class Delegate<AdType, ViewProvider : EasyNativeAdViewProvider, Wrapper : EasyNativeAdWrapper<AdType, ViewProvider>>(
            protected val wrapper: Wrapper
    ) : View.OnClickListener {

        abstract fun destroy()

        abstract fun hit()

        open fun wrapView(adView: View): View = adView
    }

    /**
     * Destroy and hit only forward to the delegate; the wrapper holds no state of its own to
     * release.
     */
    fun destroy() {
        adViewWrapperDelegate.destroy()
    }

    fun hit() = adViewWrapperDelegate.hit()
}
