/*
 * Configures the shared summary-block container as the good-deals news block, giving its action
 * id, title, ad slot keys and analytics labels, while the base container handles loading and
 * display.
 */
package com.quabezo.ui.fragment.homepage.list

import android.content.Context
import android.util.AttributeSet
import com.quabezo.R

class HomeNewsBonPlanContainerView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : HomeSummaryBlockContainerView(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    override fun getAction(): Int = 121
    override fun getTitleResId(): Int = R.string.news_bon_plan
    override fun getBannerKey(): Int = R.string.homepage_good_deals_banner
    override fun getNativeKey(): Int = R.string.homepage_good_deals_native

    override fun getGAMoreLabel(): String = "BP_news"

    override fun getSwipeTagLabel(): String = "BP_news_List"

    /**
     * Marks this block as the good-deal one.
     */
    fun isBonPlanBlock(): Boolean {
        // Returns true unconditionally, and nothing in this class changes the result.
        return true
    }
}
