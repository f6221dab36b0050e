/*
 * Shows a horizontal single-row strip of content cards under a title header whose "more" link
 * opens the full list screen. Loading runs over EventBus: requestPage posts a JVActionEvent, and
 * the subscribers act only on replies whose actionEvent equals a freshly built one. processData
 * removes duplicate ids, applies the exclusion filter and records which shown ids ReadStore marks
 * as read, so refreshForRead can redraw just the newly read cells. A Realm opened at construction
 * backs a live query of offline items that each attached cell listens to. Subclasses supply the
 * title, ad keys, action and analytics labels.
 */
package com.quabezo.ui.fragment.homepage.list

import cards.InflatingPresenter
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.collection.ArraySet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.quabezo.R
import com.quabezo.api.utils.ReadStore
import com.quabezo.models.api.common.Content
import com.quabezo.models.api.common.JVBean
import com.quabezo.models.api.common.JVContentBean
import com.quabezo.models.api.user.UserProfile
import com.quabezo.models.events.api.ErrorEvent
import com.quabezo.models.events.api.JVActionEvent
import com.quabezo.models.events.api.NoNewDataEvent
import com.quabezo.models.realm.premium.OfflineBean
import com.quabezo.ui.activity.DefaultFragmentToolbarActivity
import com.quabezo.util.premium.PremiumUtils
import com.gardenor.analytics.TagManager
import com.gardenor.analytics.ga.Category
import com.gardenor.core.recycler.adapters.EasyAdapter
import com.gardenor.core.recycler.views.EasyRecyclerContainerView
import com.gardenor.util.context.toActivity
import com.gardenor.util.context.toAppCompatActivity
import org.greenrobot.eventbus.EventBus
import app.util.PreferencesManager
import app.support.ImageLoader
import app.cells.OfflineAdViewHolder
import deeplink.Navigator
import io.realm.Realm
import io.realm.RealmResults
import session.SessionManager
import org.greenrobot.eventbus.ThreadMode
import org.greenrobot.eventbus.Subscribe
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

abstract class HomeSummaryBlockContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : EasyRecyclerContainerView<JVContentBean>(context, attrs, defStyleAttr),
    PremiumUtils.RealmProvider {

    @StringRes
    protected abstract fun getTitleResId(): Int
    /**
     * Banner and native keys are only forwarded to the full-list screen built by createMoreIntent.
     */
    protected abstract fun getBannerKey(): Int
    protected abstract fun getNativeKey(): Int
    protected abstract fun getAction(): Int
    protected abstract fun getGAMoreLabel(): String
    protected abstract fun getSwipeTagLabel(): String

    private var tintMore = false
    /**
     * True only from onReload until the next matching reply; it turns off the ETag in requestPage
     * and makes an error end loading quietly.
     */
    private var loadingRequested = false
    /**
     * Opened when the view is constructed and exposed through getRealm; offlineBeans queries this
     * instance.
     */
    private val realm: Realm = Realm.getDefaultInstance()
    /**
     * Live results for items with mStatus 0 or 1; the cell presenter receives them and every
     * attached holder listens to their changes.
     */
    private val offlineBeans: RealmResults<OfflineBean> =
        realm.where(OfflineBean::class.java)
            .`in`("mStatus", STATUSES)
            .findAll()
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val pagePrefix = "HomePage_"
    /**
     * Each read builds a new event, so the subscribers' == checks depend on JVActionEvent
     * equality, and a change to the exclusion preference changes the key.
     */
    private val actionEvent: JVActionEvent
        get() = JVActionEvent.Builder(getAction())
            .excludedMachines(excludedMachines)
            .perPage(10)
            .build()

    /**
     * Ids already seen as read, so refreshForRead can tell which reads are new.
     */
    private var readIds: MutableSet<Int> = ArraySet()
    private val title: String
        get() = context.getString(getTitleResId())
    /**
     * Null when the EXCLUSION_FILTER preference is off; otherwise the profile's exclusion list in
     * API format.
     */
    protected open val excludedMachines: String?
        get() = if (PreferencesManager.getInstance(context).getBoolean("EXCLUSION_FILTER", false)) {
            SessionManager.getInstance().userProfile.getApiFormattedExcludedMachines(context)
        } else null
    /**
     * Inflated on the first getFixedHeader call, with attachToRoot false so the base class places
     * it.
     */
    private val titleBlock by lazy {
        inflater.inflate(
            R.layout.block_summary_title,
            this,
            false
        ).apply {
            findViewById<TextView>(R.id.title).text = title
            // more_text may be absent from the layout, hence the nullable cast.
            if (shouldTintMore()) {
                (findViewById(R.id.more_text) as TextView?)?.setTextColor(
                    ContextCompat.getColor(context, R.color.jv_tech_darker)
                )
            }
            findViewById<View>(R.id.more)?.setOnClickListener { startReadMore() }
        }
    }

    private fun startReadMore() {
        context.apply {
            startActivity(createMoreIntent(context))
            TagManager.ga()
                .event(Category.UX, "Read_more")
                .label(getGAMoreLabel())
                .tag()
        }
    }

    override fun createAdapter(): EasyAdapter<*> {
        return object : AbstractAdapter<OfflineAdViewHolder>() {
            /**
             * Created lazily on the first cell and given the offline results before any bind.
             */
            private val cellPresenter: InflatingPresenter<JVContentBean> by lazy {
                InflatingPresenter<JVContentBean>(inflater, pagePrefix).apply {
                    setOfflineBeans(offlineBeans)
                }
            }

            override fun onBindData(
                holder: OfflineAdViewHolder,
                bean: JVContentBean?,
                position: Int,
                dataPosition: Int
            ) {
                if (bean == null) return
                // With loaded data, a bean outside category 13 and types 104 and 74 opens the
                // paginated list at its dataPosition with this block's request; otherwise, or when
                // data is null, the single bean is opened.
                holder.itemView.setOnClickListener {
                    if (data != null
                        && bean.category != 13
                        && bean.type != 104
                        && bean.type != 74
                    ) {
                        Navigator.openPaginatedList(
                            context.toActivity(),
                            data!!,
                            actionEvent,
                            dataPosition,
                            true,
                            pagePrefix
                        )
                    } else {
                        Navigator.openBean(context.toActivity(), bean, pagePrefix)
                    }
                }
                holder.sponsoChip.visibility = if (bean.isSponso) View.VISIBLE else View.GONE
                // Ties the holder to this bean's id; onViewRecycled resets it to -1.
                holder.setOfflineId(bean.id)
                cellPresenter.bind(context.toAppCompatActivity(), holder, bean, holder.itemViewType, position)
            }

            override fun onCreateCellView(parent: ViewGroup, viewType: Int): View {
                return cellPresenter.createView(parent, viewType)
            }

            override fun onCreateViewHolder(
                cellView: View,
                parent: ViewGroup,
                viewType: Int
            ): OfflineAdViewHolder {
                return OfflineAdViewHolder(cellView)
            }

            /**
             * Attach and detach are paired so only on-screen holders get offline-status changes
             * and bus events.
             */
            override fun onViewAttachedToWindow(holder: OfflineAdViewHolder) {
                super.onViewAttachedToWindow(holder)
                offlineBeans?.addChangeListener(holder)
                EventBus.getDefault().register(holder)
            }

            override fun onViewDetachedFromWindow(holder: OfflineAdViewHolder) {
                super.onViewDetachedFromWindow(holder)
                offlineBeans?.removeChangeListener(holder)
                EventBus.getDefault().unregister(holder)
            }

            /**
             * Pending image loads are cancelled so a late result is not drawn into a reused cell.
             */
            override fun onViewRecycled(holder: OfflineAdViewHolder) {
                holder.setOfflineId(-1)
                if (holder.coverImage != null) {
                    ImageLoader.cancelImageRequest(context, holder.coverImage)
                }
                if (holder.image != null) {
                    ImageLoader.cancelImageRequest(context, holder.image)
                }
            }
        }
    }

    /**
     * The full list reuses this block's action, title and ad keys inside a toolbar activity.
     */
    fun createMoreIntent(context: Context): Intent {
        return DefaultFragmentToolbarActivity.getIntent(
            context,
            context.getString(getTitleResId()), NewsListFragment::class.java,
            NewsListFragment.createArguments(getAction(), getTitleResId(), getBannerKey(), getNativeKey())
        )
    }

    override fun getRealm(): Realm {
        return realm
    }

    override fun getFixedHeader(): View {
        return titleBlock
    }

    protected open fun shouldTintMore(): Boolean {
        return tintMore
    }

    override fun getInnerDataClass(): Class<JVContentBean> {
        return JVContentBean::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_summary_block
    }

    /**
     * One horizontal row with no paging and no swipe-to-refresh.
     */
    override fun getRecyclerOrientation(): Int {
        return RecyclerView.HORIZONTAL
    }

    override fun getNbColumns(): Int {
        return 1
    }

    override fun isPageable(): Boolean {
        return false
    }

    override fun hasSwipeToRefresh(): Boolean {
        return false
    }

    override fun init(context: Context) {
        super.init(context)
        // A change to any non-idle state marks a swipe; the return to idle logs one "Swipe" event
        // if the label is non-empty. IDLE→DRAGGING→SETTLING→IDLE logs once, since getAndSet(false)
        // clears the mark.
        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            private val lastState = AtomicInteger(RecyclerView.SCROLL_STATE_IDLE)
            private val scrolled = AtomicBoolean(false)

            override fun onScrollStateChanged(recyclerView: RecyclerView, state: Int) {
                if (state != lastState.getAndSet(state) && state != RecyclerView.SCROLL_STATE_IDLE) {
                    scrolled.set(true)
                }
                if (state == RecyclerView.SCROLL_STATE_IDLE && scrolled.getAndSet(false) && !TextUtils.isEmpty(
                        getSwipeTagLabel()
                    )
                ) {
                    TagManager.ga()
                        .event(Category.UX, "Swipe")
                        .label(getSwipeTagLabel())
                        .tag()
                }
            }
        })
    }

    /**
     * Bus registration follows window attachment, so detached blocks ignore replies and reload
     * requests.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewData(result: Content<JVContentBean>) {
        if (result.actionEvent == actionEvent) {
            onPageLoaded(result.data)
            loadingRequested = false
        }
    }

    /**
     * After a reload-triggered request, an error only ends the loading indicator; any other
     * matching error goes to the base onError().
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onError(errorEvent: ErrorEvent) {
        if (errorEvent.actionEvent == actionEvent) {
            if (loadingRequested) {
                onGlobalLoadFinished()
                setLoading(false)
            } else {
                onError()
            }
            loadingRequested = false
        }
    }

    /**
     * No threadMode, so EventBus delivers on the posting thread.
     */
    @Subscribe
    fun onNoNewData(event: NoNewDataEvent) {
        if (event.actionEvent == actionEvent) {
            onGlobalLoadFinished()
            setLoading(false)
            loadingRequested = false
        }
    }

    override fun onPageLoaded(list: List<JVContentBean>) {
        super.onPageLoaded(list)
        // A page with no items hides the whole block.
        visibility = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReload(event: ReloadEvent) {
        if (event.action == getAction()) {
            clearAll()
            loadingRequested = true
            requestPage(true)
        }
    }

    /**
     * The ETag is used only on reload when filtered data is non-empty and the reload was not
     * triggered here. Reloading with five items shown and loadingRequested false sends it; after
     * onReload it is false. Non-reload requests never use it.
     */
    override fun requestPage(reload: Boolean) {
        var useETag = false
        // One event is built and kept so setUseETag applies to the object that is posted.
        val actionEvent = actionEvent
        if (reload) {
            val dataToDisplay = filterData(data)
            useETag = !dataToDisplay.isNullOrEmpty() && !loadingRequested
        }
        actionEvent.setUseETag(useETag)
        EventBus.getDefault().post(actionEvent)
    }

    override fun processData() {
        // distinctBy keeps the first item per id: ids [3, 5, 3] become [3, 5]. The filter runs
        // before super.processData builds the containers that readIds is read from.
        setData(data!!.distinctBy { it.id }.toMutableList())
        if (PreferencesManager.getInstance(context).getBoolean("EXCLUSION_FILTER", false)) {
            setData(data!!.filter { UserProfile.canShowWhenFiltered(context).apply(it) }.toMutableList())
        }
        super.processData()
        readIds.addAll(
            containers!!.asSequence()
                .filter { container -> container.isRealData }
                .mapNotNull { (it.data as JVBean?)?.id }
                .filter { id -> ReadStore.getInstance().isRead(id) }
        )
    }

    /**
     * Only ids read since the last check are redrawn, offset by the scrollable header count: with
     * one header, a newly read item in container 2 notifies position 3. With nothing new, no
     * adapter or containers, or a load running, the whole adapter is refreshed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshForRead(event: RefreshReadEvent) {
        if (event.action == getAction()) {
            val newReadIds = ReadStore.getInstance().readIds
            newReadIds.removeAll(readIds)
            readIds = newReadIds
            if (newReadIds.isNotEmpty() && adapter != null && containers != null && !isLoading) {
                val scrollableHeaderCount: Int = adapter!!.getScrollableHeaderCount()
                containers!!.forEachIndexed { i, container ->
                    if (container != null
                        && container.isRealData
                        && newReadIds.contains((container.data as JVBean?)?.id)
                    ) {
                        adapter!!.notifyItemChanged(i + scrollableHeaderCount)
                    }
                }
            } else {
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Rebuilds the native ad configuration whenever inserts are reloaded.
     */
    override fun reloadInserts() {
        setNativeAdConfiguration(createAdConfiguration())
    }

    companion object {
        private val STATUSES = arrayOf(0, 1)
    }

    /**
     * Any poster can reload or refresh this block by posting one of these events with its action
     * value.
     */
    data class ReloadEvent(val action: Int)

    data class RefreshReadEvent(val action: Int)
}
