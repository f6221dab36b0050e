/*
 * A FrameLayout that inflates the rectangle native ad layout into itself. It serves the media,
 * cover, title, sponsor and call-to-action children by looking up their ids on each read, so a
 * missing id gives null. Logo, description and subtitle are not overridden here, so they come from
 * the interface defaults and are null.
 */
package com.gardenor.core.ads.easy.nativead.rectangle

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.nativead.MediaView
import com.gardenor.core.ads.easy.R

class EasyRectangleNativeAdViewProviderImpl : FrameLayout, EasyRectangleNativeAdViewProvider {

  constructor(context: Context) : super(context)

  constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

  /**
   * Runs after the super call of whichever constructor is used, so the children exist before any
   * getter is read.
   */
  init {
    inflate()
  }

  private fun inflate() {
    LayoutInflater.from(context).inflate(R.layout.easy_rectangle_native_ad_view, this, true)
  }

  override val media: MediaView?
    get() = findViewById(R.id.easy_media_cover)
  override val cover: ImageView?
    get() = findViewById(R.id.easy_img_cover)
  override val title: TextView?
    get() = findViewById(R.id.easy_text_title)
  override val sponsorMention: TextView?
    get() = findViewById(R.id.easy_text_sponsor_mention)
  override val callToAction: TextView?
    get() = findViewById(R.id.easy_text_call_to_action)
  override val view: View
    get() = this
}
