/*
 * Configures a summary home screen through its base fragment's hooks: the layout, three hosted
 * block fragments, a tech_home_banner banner, a tinted progress bar, an analytics screen name and
 * action type 53. Every creation also posts one extra request.
 */
package com.quabezo.ui.fragment.homepage.list

import android.os.Bundle
import com.quabezo.R
import com.quabezo.models.events.api.JVActionEvent
import com.quabezo.ui.fragment.common.AbstractSummaryFragment
import org.greenrobot.eventbus.EventBus

class JVTechHome : AbstractSummaryFragment() {

    private val verticalFragments = intArrayOf(R.id.news_high_tech_vertical_fragment,
        R.id.test_high_tech_vertical_fragment, R.id.guides_high_tech_vertical_fragment)

    override fun getBlockFragmentIds(): IntArray {
        return verticalFragments
    }

    override fun getBannerPosition(): Int {
        return R.string.tech_home_banner
    }

    override fun getGaScreenName(): String {
        return "JVtech_homepage"
    }

    override fun shouldTintProgressBar(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_jvtech
    }

    override fun hasBanner(): Boolean {
        return true
    }

    override fun getActionType(): Int {
        return 53
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sent after super.onCreate as a one-way request; this fragment handles no reply.
        EventBus.getDefault().post(JVActionEvent.Builder(54).cacheKey(3).build())
    }
}
