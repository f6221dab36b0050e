/*
 * A small card view that inflates its own layout and fills it from an EasyCardsParams. Every
 * constructor calls init, which inflates the layout into this view and stores the child views in
 * the lateinit fields, so they are ready before setEasyCardsParams runs. setEasyCardsParams hides
 * the icon or image when either is absent, styles the texts through EasyTextUiView and wires the
 * button click. It then tints the icon and its background, and anchors the icon and button to the
 * image for cards that have an icon, title and image but no body text.
 */
package com.gardenor.core.card.small

import android.content.Context
import android.graphics.PorterDuff
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.gardenor.core.R
import com.gardenor.core.base.activities.EasyBaseActivity
import com.gardenor.core.card.EasyCardsParams
import com.gardenor.core.onboarding.EasyCardOnBoardingClickListener
import com.gardenor.core.views.textview.EasyTextUiView
import com.gardenor.util.context.toAppCompatActivity

class EasySmallCardView : FrameLayout {
    var easyCardsParams: EasyCardsParams? = null
        private set

    private fun init(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.easy_small_card, this, true)
        constraintLayout = findViewById(R.id.easy_small_constraint_layout)
        imageViewIcon = findViewById(R.id.easy_small_card_picto)
        textViewTitle = findViewById(R.id.easy_small_card_title)
        textViewText = findViewById(R.id.easy_small_card_text)
        textViewButton = findViewById(R.id.easy_small_card_btn)
        imageViewImg = findViewById(R.id.easy_small_card_img)
    }
    
    /**
     * True only for a card with an icon, a title and an image URL but no body text. For example,
     * icon, title and imgUrl set with text null gives true, and adding text makes it false.
     */
    fun alignIconWithImage(easyCardsParams: EasyCardsParams): Boolean{
        return easyCardsParams.text == null && easyCardsParams.icon != null && easyCardsParams.title !=  null && easyCardsParams.imgUrl != null
    }

    fun setEasyCardsParams(easyCardsParams: EasyCardsParams?) {
        // A null argument leaves both the view and easyCardsParams unchanged.
        if(easyCardsParams == null) return
        this.easyCardsParams = easyCardsParams
        //Apply params
        if (easyCardsParams.icon != null) imageViewIcon.setImageDrawable(
            ContextCompat.getDrawable(
                context,
                easyCardsParams.icon!!
            )
        ) else imageViewIcon.visibility = View.GONE
        EasyTextUiView.applyParams(textViewTitle, easyCardsParams.title)
        EasyTextUiView.applyParams(textViewText, easyCardsParams.text)
        EasyTextUiView.applyParams(textViewButton, easyCardsParams.buttonParams)
        // The listener is attached only when a click target is set, so button text alone leaves
        // the button without this listener.
        if(easyCardsParams.buttonClick != null){
            textViewButton.setOnClickListener(EasyCardOnBoardingClickListener(easyCardsParams.buttonClick!!,"Clic_Button"))
        }

        // The image loads only when a URL is set and the context resolves to an activity that
        // isActivityExploitable accepts. Otherwise the image view is hidden.
        if (easyCardsParams.imgUrl != null && EasyBaseActivity.isActivityExploitable(getContext().toAppCompatActivity())) {
            Glide
                .with(context)
                .load(easyCardsParams.imgUrl)
                .into(imageViewImg)
        } else {
            imageViewImg.visibility = View.GONE
        }
        
        // Sets the icon drawable again, this time tinted with iconColor using SRC_IN, which
        // replaces the untinted drawable set above.
        easyCardsParams.icon?.let {
            val icon = ContextCompat.getDrawable(context, it)
            easyCardsParams.iconColor?.let {
                icon?.setColorFilter(it,PorterDuff.Mode.SRC_IN)
            }
            imageViewIcon.setImageDrawable(icon)
        }

        // color tints the icon view's background, not the card itself.
        easyCardsParams.color?.let {
            imageViewIcon.background.setColorFilter(it,PorterDuff.Mode.SRC_IN)
        }

        // Constraining the icon's top and bottom to the image centers it vertically on the image,
        // and the button is moved below the image.
        if(alignIconWithImage(easyCardsParams)) {
            (imageViewIcon.layoutParams as ConstraintLayout.LayoutParams).apply {
                topToTop = R.id.easy_small_card_img
                bottomToBottom = R.id.easy_small_card_img
            }
            (textViewButton.layoutParams as ConstraintLayout.LayoutParams).apply {
                topToBottom = R.id.easy_small_card_img
            }
        }
        
        // When button text is present, only the bottom padding is replaced by a dedicated
        // dimension, and the other three sides are kept.
        easyCardsParams.buttonParams?.let {
            constraintLayout.setPadding(constraintLayout.paddingLeft, constraintLayout.paddingTop, constraintLayout.paddingRight, resources.getDimensionPixelOffset(R.dimen.easy_small_card_padding_bottom_with_button))
        }
    }

    constructor(context: Context) : super(context){
        init(context)
    }
    
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context)
    }

    /**
     * These fields are assigned by init during construction, and setEasyCardsParams relies on all
     * six being set.
     */
    private lateinit var constraintLayout: ConstraintLayout
    private lateinit var imageViewIcon: ImageView
    private lateinit var textViewTitle: TextView
    private lateinit var textViewText: TextView
    private lateinit var imageViewImg: ImageView
    private lateinit var textViewButton: TextView
}
