/*
 * A FrameLayout that inflates the square-inside ad layout and exposes its views by looking up
 * their ids on each read. The cover slot is served by the view with id easy_logo, while the logo
 * slot stays null. centerTitle changes the gravity of the container that holds the title and
 * description.
 */
package com.gardenor.core.ads.easy.nativead.square

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.gardenor.core.ads.easy.R

class EasySquareInsideNativeAdViewProviderImpl : FrameLayout, EasySquareInsideNativeAdViewProvider {

  constructor(context: Context) : super(context)

  constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

  init {
    inflate()
  }

  private fun inflate() {
    LayoutInflater.from(context).inflate(R.layout.easy_square_inside_native_ad_view, this, true)
  }

  override val cover: ImageView?
    get() = findViewById(R.id.easy_logo)
  override val title: TextView?
    get() = findViewById(R.id.easy_text_title)
  override val description: TextView?
    get() = findViewById(R.id.easy_text_description)
  override val sponsorMention: TextView?
    get() = findViewById(R.id.easy_text_sponsor_mention)
  override val callToAction: TextView?
    get() = findViewById(R.id.easy_text_call_to_action)
  /**
   * Looked up once on first use and then cached. If the layout has no view with this id, the
   * cached null stays in place and centerTitle does nothing.
   */
  private val titleAndDescContainer by lazy { findViewById<LinearLayout>(R.id.title_and_desc_container) }

  override val view: View
    get() = this

  override fun centerTitle(center: Boolean) {
    titleAndDescContainer?.gravity = if (center) Gravity.CENTER_VERTICAL else Gravity.TOP
  }

}
