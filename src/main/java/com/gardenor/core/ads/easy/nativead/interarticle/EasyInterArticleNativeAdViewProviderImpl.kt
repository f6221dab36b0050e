/*
 * A FrameLayout that inflates the inter-article native ad layout into itself when it is built,
 * then gives its child views to the ad binding code. Each slot getter runs findViewById on every
 * read, so it returns null when the layout has no view with that id. Subtitle is not overridden
 * here and comes from the interface default.
 */
package com.gardenor.core.ads.easy.nativead.interarticle

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.nativead.MediaView
import com.gardenor.core.ads.easy.R

class EasyInterArticleNativeAdViewProviderImpl : FrameLayout, EasyInterArticleNativeAdViewProvider {

  constructor(context: Context) : super(context)

  constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

  /**
   * Runs after the super call of either constructor, so both ways of creating the view inflate the
   * children before any getter reads them.
   */
  init {
    inflate()
  }

  private fun inflate() {
    LayoutInflater.from(context).inflate(R.layout.easy_inter_article_native_ad_view, this, true)
  }

  override val media: MediaView?
    get() = findViewById(R.id.easy_media_cover)
  override val cover: ImageView?
    get() = findViewById(R.id.easy_img_cover)
  override val logo: ImageView?
    get() = findViewById(R.id.easy_native_ad_img_logo)
  override val title: TextView?
    get() = findViewById(R.id.easy_text_title)
  override val description: TextView?
    get() = findViewById(R.id.easy_text_description)
  override val sponsorMention: TextView?
    get() = findViewById(R.id.easy_text_sponsor_mention)
  override val callToAction: TextView?
    get() = findViewById(R.id.easy_text_call_to_action)

  /**
   * The container itself is the root view that callers attach.
   */
  override val view: View
    get() = this
}
