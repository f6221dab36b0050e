package com.quabezo.ui.fragment.homepage.list

import android.content.Context
import android.util.AttributeSet
import com.quabezo.R

/**
 * Home block listing good-deal news, with its own ad keys and tracking labels.
 */
class HomeNewsBonPlanContainerView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : HomeSummaryBlockContainerView(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    override val action = 121
    override val titleResId: Int = R.string.news_bon_plan
    override val bannerKey: Int = R.string.homepage_good_deals_banner
    override val nativeKey: Int = R.string.homepage_good_deals_native

    override val gAMoreLabel: String
        get() = "BP_news"

    override val swipeTagLabel: String
        get() = "BP_news_List"

    /**
     * Marks this block for the base class's good-deal handling.
     */
    override fun isBonPlanBlock(): Boolean {
        return true
    }
}
