/*
 * Configures the shared summary-block container as the home page's latest-news block, supplying
 * its action id, title, ad slot keys and analytics labels. After each page of items loads, it
 * hides the block when the page is empty and posts an event asking for the config to be reloaded.
 * Sponsored content delivered through EventBus is inserted as a news item, but only while the
 * current time lies inside the sponsor's date window, and each insertion is reported as a screen
 * view.
 */
package com.quabezo.ui.fragment.homepage.list

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.quabezo.R
import com.quabezo.models.api.ads.Sponso
import com.quabezo.models.api.ads.SponsoWrapperWrapper
import com.quabezo.models.api.common.JVContentBean
import com.quabezo.models.api.config.Config
import com.quabezo.models.events.api.JVActionEvent
import com.gardenor.analytics.TagManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.support.FrenchDateUtils
import java.util.Date

class HomeLastNewsContainerView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : HomeSummaryBlockContainerView(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Holds the last sponsor that passed the date check and stays null until one does;
     * trackSponsoScreen reads its ad id to build the screen name.
     */
    private var sponso: Sponso? = null

    override fun getAction(): Int = 120
    override fun getTitleResId(): Int = R.string.last_news
    override fun getBannerKey(): Int = R.string.homepage_last_news_banner
    override fun getNativeKey(): Int = R.string.homepage_last_news_native

    override fun onPageLoaded(jvContentBeans: List<JVContentBean>) {
        super.onPageLoaded(jvContentBeans)
        // The block is visible only when the page has at least one item; an empty list sets GONE,
        // so the block takes no space.
        visibility = (
                jvContentBeans?.isNotEmpty() == true
        ).and(true).let {
            if (it) View.VISIBLE else View.GONE
        }

        // Reload config at each last news page loading
        EventBus.getDefault()
            .post(JVActionEvent.Builder(54)
                    .classType(Config::class.java)
                    .cacheKey(3)
                    .useETag()
                    .build())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("SuspiciousIndentation")
    fun onSponso(sponsoWrapperWrapper: SponsoWrapperWrapper?) {
        if(sponsoWrapperWrapper?.currentActiveNativeAds != null){
            try{
                val sponsoVar = sponsoWrapperWrapper.currentActiveNativeAds.NativeAdPinnedPublicationGame
                val sdf = FrenchDateUtils.ISO_TIMESTAMP_FORMAT
                // Both dates use the shared ISO timestamp format; a malformed value throws, the
                // catch below handles it, and that sponsor is skipped.
                val dateStart = sdf.parse(sponsoVar.dateStart)
                val dateEnd = sdf.parse(sponsoVar.dateEnd)
                val dateNow = Date()
                // Both bounds are exclusive, so a sponsor whose start equals the current instant
                // is not shown yet.
                if (dateNow.after(dateStart) && dateNow.before(dateEnd)){
                    sponso = sponsoVar
                    sponsoWrapperWrapper.let{
                        if (it.currentActiveNativeAds != null) {
                            val news = sponsoVar.mapToNews(sponsoVar)
                            if (news != null) {
                                // The matching item is removed before insertion at index 1, which
                                // places the sponsored entry second in the list.
                                super.removeData(news)
                                addData(1, news)
                                trackSponsoScreen()
                            }
                        }
                    }
                }
            }
            catch(e: Exception){
                e.printStackTrace()
            }
        }
    }

    private fun trackSponsoScreen(){
        // The screen name is the prefix plus the sponsor's native ad id; for example, id 42 gives
        // SponsoTab_42.
        TagManager.ga().screen("SponsoTab_" + sponso?.mNativeAdId).tag()
    }

    override fun getGAMoreLabel(): String = "Gaming_news"

    override fun getSwipeTagLabel(): String = "Gaming_news_List"

}
