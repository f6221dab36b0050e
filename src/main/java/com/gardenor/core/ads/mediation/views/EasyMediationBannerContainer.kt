/*
 * Holds several ad views as children and lets each child be served by the first adapter that
 * claims it. onViewAdded, onViewRemoved and setAvailableAdapters keep the adapters map in step
 * with the children. The public loadBanners pairs each argument with a view, then the protected
 * loadBanners walks the children from index 0, skipping views without an argument or adapter and
 * moving to the next child when one reports nothing to load. When a different view loads, the
 * previously loaded one is closed, so only the latest stays live.
 */
package com.gardenor.core.ads.mediation.views

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.collection.ArrayMap
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.gardenor.core.ads.google.admob.adapters.EasyAdMobBannerAdapter
import com.gardenor.core.ads.google.dfp.adapters.EasyDfpBannerAdapter
import com.gardenor.core.ads.interfaces.EasyBannerAdapter
import com.gardenor.core.ads.interfaces.EasyBannerArgs
import com.gardenor.core.ads.interfaces.EasyBannerListener
import com.gardenor.core.ads.mediation.R
import com.gardenor.core.ads.mediation.databinding.EasyBannerContainerBinding
import com.gardenor.core.ads.mediation.models.EasyMediationArgs
import com.gardenor.core.ads.views.EasyBannerContainer

open class EasyMediationBannerContainer @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : EasyBannerContainer(context, attrs, defStyleAttr) {
    /**
     * mutableSetOf keeps insertion order, so the order adapters are added decides which one claims
     * a view when several would.
     */
    protected val availableAdapters = mutableSetOf<EasyBannerAdapter<*, *>>()
    /**
     * Holds only children that some available adapter claimed; unclaimed children are skipped by
     * loadBanners.
     */
    protected val adapters: MutableMap<View, EasyBannerAdapter<*, *>> = ArrayMap()
    /**
     * Most recent view that reported a load; used to close the old banner and to filter clicks and
     * empty results.
     */
    protected var lastLoadedView: View? = null
    protected var isDestroying = false

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.EasyMediationBannerContainer, 0, 0)
        // Both flags default to true when the attribute is absent, so a plain container handles
        // AdMob and DFP.
        val handlesAdMob = a.getBoolean(R.styleable.EasyMediationBannerContainer_handlesAdMob, true)
        val handlesDfp = a.getBoolean(R.styleable.EasyMediationBannerContainer_handlesDfp, true)
        a.recycle()
        if (handlesAdMob) {
            // Added before the DFP adapter, so it gets the first chance to claim each view in
            // onViewAdded.
            availableAdapters.add(EasyAdMobBannerAdapter.INSTANCE)
        }
        if (handlesDfp) {
            availableAdapters.add(EasyDfpBannerAdapter)
        }
    }

    /**
     * Closes every mapped banner, not only the one currently shown.
     */
    override fun close() {
        for ((banner, adapter) in adapters) {
            (adapter as EasyBannerAdapter<View, EasyBannerArgs>).closeBanner(banner)
        }
    }

    fun getBannerAdapter(childIndex: Int): EasyBannerAdapter<*, *>? {
        // Returns null both for an index outside the children and for a child no adapter claimed.
        return if (childIndex in 0 until childCount) adapters[getChildAt(childIndex)] else null
    }

    override fun loadBanners(bannerListener: EasyBannerListener?, vararg bannerArgs: EasyBannerArgs) {
        // A lone EasyMediationArgs is expanded into its inner list, e.g. one wrapper around [a, b]
        // becomes a then b; any other input is used as given.
        val args = if (bannerArgs.size == 1 && bannerArgs.firstOrNull() is EasyMediationArgs) {
            (bannerArgs.firstOrNull() as EasyMediationArgs).bannerArgs().asSequence()
        } else {
            bannerArgs.asSequence()
        }
        // Pairs each argument with the first banner view whose adapter handles it
        val loadMap = args
                .filterNotNull()
                .mapNotNull { arg ->
                    adapters.entries.firstOrNull { adapter ->
                        (adapter.value as? EasyBannerAdapter<View, EasyBannerArgs>)?.handlesArgs(arg) == true
                    }?.let { it.key to arg }
                }
                .toMap()
        // toMap keeps the last argument when two pick the same view, and arguments no adapter
        // handles are dropped; the walk starts at child 0.
        loadBanners(0, bannerListener, loadMap)
    }

    override fun onConfigurationChanged(configuration: Configuration?) {
        for ((banner, adapter) in adapters) {
            (adapter as EasyBannerAdapter<View, EasyBannerArgs>).onConfigurationChanged(banner, configuration)
        }
    }

    override fun onDestroy() {
        // Makes onViewRemoved leave the map alone while removeAllViews runs; the map is already
        // cleared by then.
        isDestroying = true
        lastLoadedView = null
        for ((banner, adapter) in adapters) {
            (adapter as EasyBannerAdapter<View, EasyBannerArgs>).onDestroy(banner)
        }
        adapters.clear()
        removeAllViews()
        isDestroying = false
    }

    override fun onViewAdded(view: View?) {
        super.onViewAdded(view)
        // Stops at the first adapter that claims the view; a view nobody claims gets no entry.
        for (adapter in availableAdapters) {
            if (view != null && (adapter as? EasyBannerAdapter<View, EasyBannerArgs>)?.handlesBanner(view) == true) {
                adapters[view] = adapter
                break
            }
        }
    }

    override fun onViewRemoved(view: View?) {
        super.onViewRemoved(view)
        if (!isDestroying) {
            adapters.remove(view)
        }
    }

    /**
     * The parameter shadows the field, hence this.adapters; existing children are remapped and any
     * child the new set does not claim drops out of the map.
     */
    fun setAvailableAdapters(adapters: Collection<EasyBannerAdapter<*, *>>) {
        availableAdapters.clear()
        availableAdapters.addAll(adapters)
        this.adapters.clear()
        children.forEach { view ->
            val adapter = adapters.firstOrNull {
                (it as? EasyBannerAdapter<View, EasyBannerArgs>)?.handlesBanner(view) == true
            }
            if (adapter != null) {
                this.adapters[view] = adapter
            }
        }
    }

    /**
     * Tries the children in order, starting at [childIndex], until one of them loads a banner.
     */
    protected open fun loadBanners(childIndex: Int, bannerListener: EasyBannerListener?, loadMap: Map<View, EasyBannerArgs>?) {
        // Running past the last child reports onNoBannerToLoad(null); with three children that all
        // fail, calls go through indexes 0, 1, 2 and then 3 ends here.
        if (childIndex >= childCount || loadMap == null) {
            bannerListener?.onNoBannerToLoad(null)
            return
        }
        val banner = getChildAt(childIndex)
        val bannerArg = loadMap[banner]
        val adapter = adapters[banner] as? EasyBannerAdapter<View, EasyBannerArgs>
        // A child with an adapter but no argument is closed so an older ad on it does not stay up,
        // then the next child is tried.
        if (adapter == null || bannerArg == null) {
            adapter?.closeBanner(banner)
            loadBanners(childIndex + 1, bannerListener, loadMap)
        } else {
            adapter.loadBanner(banner, bannerArg, object : EasyBannerListener {
                override fun onBannerLoaded(bannerView: View) {
                    // Closes the earlier banner only when a different view loaded, keeping one
                    // live banner.
                    lastLoadedView?.apply {
                        if (this != bannerView) {
                            (adapters[this] as? EasyBannerAdapter<View, EasyBannerArgs>)?.closeBanner(this)
                        }
                    }
                    lastLoadedView = bannerView
                    bannerListener?.onBannerLoaded(bannerView)
                }

                override fun onBannerError(bannerView: View, error: Throwable?) {
                    Log.w(TAG, error)
                    bannerListener?.onBannerError(bannerView, error)
                }

                override fun onBannerClicked(bannerView: View) {
                    // Clicks from any view other than the last loaded one are not passed on.
                    if (lastLoadedView == bannerView) {
                        bannerListener?.onBannerClicked(bannerView)
                    }
                }

                override fun onNoBannerToLoad(bannerView: View?) {
                    // If the reporting view is the one already shown, the caller is told directly
                    // instead of falling back; when nothing has loaded and bannerView is null,
                    // null equals null and this branch is taken too.
                    if (bannerView == lastLoadedView) {
                        bannerListener?.onNoBannerToLoad(bannerView)
                    } else {
                        bannerView?.let {
                            adapter.closeBanner(it)
                        }
                        // Otherwise the failed view is closed and the next child index is tried
                        // with the same map.
                        loadBanners(childIndex + 1, bannerListener, loadMap)
                    }
                }

                override fun onBannerEvent(bannerView: View, name: String, info: String) {
                    bannerListener?.onBannerEvent(bannerView, name, info)
                }
            })
        }
    }

    companion object {
        @JvmStatic
        fun create(inflater: LayoutInflater): EasyMediationBannerContainer {
            // Inflated without a parent, so the caller must attach the container.
            return EasyBannerContainerBinding.inflate(inflater).let {
                val bannerContainer = it.easyBannerContainer
                setup(bannerContainer)
                bannerContainer
            }
        }

        @JvmStatic
        @JvmName("createBannerContainer")
        fun RecyclerView.createMediationBannerContainer(inflater: LayoutInflater): EasyMediationBannerContainer {
            // Inflated against the RecyclerView for its layout params but not attached; the
            // RecyclerView attaches it.
            return EasyBannerContainerBinding.inflate(inflater, this, false).let {
                val bannerContainer = it.easyBannerContainer
                setup(bannerContainer)
                bannerContainer
            }
        }

        private fun setup(bannerContainer: EasyMediationBannerContainer) {
            // Index 1 needs the inflated layout to hold at least one child already; child order is
            // the fallback order, so this AdView is tried before the AdManagerAdView. Each addView
            // goes through onViewAdded, which maps the view to its adapter.
            bannerContainer.addView(AdView(bannerContainer.context.applicationContext).apply {
                id = R.id.easy_admob_banner
                visibility = View.GONE
                layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                adSize = AdSize.SMART_BANNER
            }, 1)
            // Unlike the AdView above, this view is built from the container's own context.
            bannerContainer.addView(AdManagerAdView(bannerContainer.context).apply {
                id = R.id.easy_dfp_banner
                visibility = View.GONE
                layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            }, 2)
        }

        /**
         * Log tag for the warnings written in onBannerError.
         */
        private const val TAG = "MediationBanner"
    }
}
