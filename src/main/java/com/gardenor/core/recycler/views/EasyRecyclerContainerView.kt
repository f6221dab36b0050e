/*
 * Hosts a RecyclerView list with optional pull-to-refresh, a progress view, a fixed header, a
 * banner and inserted items such as native ads. It keeps the raw items in a mutable list and a
 * parallel list of DataContainer rows. The container is driven as an
 * EasyRecyclerContainerDefaultImpl.Delegate, so most loading, paging, insert and banner work is
 * passed to that helper. Each edit method changes the raw list and rebuilds the rows through
 * processData. It then snapshots the before and after state as ListState values and dispatches a
 * DiffUtil result to the adapter on the main thread. State is saved in a Bundle inside SavedState
 * when the item class is Parcelable and small enough.
 */
package com.gardenor.core.recycler.views

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.util.Log
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.IntDef
import androidx.annotation.IntRange
import androidx.annotation.LayoutRes
import androidx.annotation.UiThread
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gardenor.core.ads.easy.nativead.EasyNativeAdAdapter
import com.gardenor.core.ads.easy.util.EasyAdRecyclerConfiguration
import com.gardenor.core.ads.google.admob.models.EasyAdMobArgs
import com.gardenor.core.ads.google.dfp.models.EasyDfpBannerArgs
import com.gardenor.core.ads.interfaces.EasyAdAdapter
import com.gardenor.core.ads.views.EasyBannerContainer
import com.gardenor.core.progress.LoadingUtil
import com.gardenor.core.recycler.R
import com.gardenor.core.recycler.adapters.EasyAdapter
import com.gardenor.core.recycler.adapters.EasyDefaultAdapter
import com.gardenor.core.recycler.decorations.PinnedHeaderItemDecoration
import com.gardenor.core.recycler.delegates.EasyRecyclerContainerDefaultImpl
import com.gardenor.core.recycler.interfaces.EasyDatasource
import com.gardenor.core.recycler.listeners.EndlessRecyclerOnScrollListener
import com.gardenor.core.recycler.models.DataContainer
import com.gardenor.core.recycler.models.Section
import com.gardenor.util.collection.isEmpty
import com.gardenor.util.parcel.getSparseBooleanArray
import com.gardenor.util.parcel.getSparseIntArray
import com.gardenor.util.parcel.putSparseBooleanArray
import com.gardenor.util.parcel.putSparseIntArray
import com.gardenor.util.thread.postInMainThread

/**
 * Base view that subclasses extend by supplying the adapter, the column count, paging support, the
 * page request, swipe-to-refresh and the item class. It is also the EasyDatasource and the
 * Delegate that the shared helper reads from and writes back into.
 */
@SuppressLint("NotifyDataSetChanged")
abstract class EasyRecyclerContainerView<T> : FrameLayout, EasyDatasource,
    EasyRecyclerContainerDefaultImpl.Delegate<T> {

    /**
     * Immutable snapshot of the adapter's layout used for diffing: rows before mHeaderCount are
     * headers, the next mData.size rows are data, and everything after is footer. mTotalCount is
     * the adapter item count taken at snapshot time.
     */
    open class ListState(
        protected val mHeaderCount: Int,
        protected val mData: List<DataContainer<*>>?,
        protected val mTotalCount: Int
    ) {

        /**
         * Source-only marker limiting getType results to the three companion constants.
         */
        @Retention(AnnotationRetention.SOURCE)
        @IntDef(HEADER, DATA, FOOTER)
        annotation class Type

        val totalCount: Int get() = mTotalCount
        val headerCount: Int get() = mHeaderCount
        @Type
        fun getType(position: Int): Int {
            // Example with mHeaderCount 2, three containers and total 7: positions 0 and 1 are
            // HEADER, 2 to 4 are DATA, 5 and 6 are FOOTER. When mData is null, every position at
            // or past the header count is FOOTER.
            return if (position < mHeaderCount) {
                HEADER
            } else if (mData != null && position < mHeaderCount + mData.size) {
                DATA
            } else {
                FOOTER
            }
        }

        fun getContainer(position: Int): DataContainer<*>? {
            // Only valid for DATA positions: the position is shifted by the header count, so 3
            // with two headers reads container 1. Outside that range the list access throws, and
            // with no containers it returns null.
            return mData?.get(position - mHeaderCount)
        }
        val data: List<DataContainer<*>>?
            get() = mData

        companion object {
            const val HEADER = 0
            const val DATA = 1
            const val FOOTER = 2
        }
    }

    /**
     * Created in init from the inflated layout; init throws if it is missing, so later code
     * dereferences it with !!.
     */
    protected var mRecyclerView: EasyRecyclerView? = null
    protected var mLayoutManager: RecyclerView.LayoutManager? = null
    protected var mAdapter: EasyAdapter<*>? = null
    protected var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Only set when the layout manager is a LinearLayoutManager, so grid managers built on it also
     * get endless paging.
     */
    protected var mEndlessRecyclerOnScrollListener: EndlessRecyclerOnScrollListener? = null
    protected var mProgressBar: View? = null
    /**
     * Raw items exposed through the data property. Null means nothing has been loaded yet, and
     * setup then triggers the first page load.
     */
    protected var mData: MutableList<T>? = null
    /**
     * Adapter rows derived from mData by processData. ListState snapshots hold this reference, so
     * a diff is only meaningful if processData installs a new list rather than mutating the one
     * already captured.
     */
    protected var mContainers: List<DataContainer<*>>? = null
    /**
     * Per-position flags sharing their keys with mInserts; onSaveInstanceState drops an entry here
     * whenever the matching insert cannot be parcelled.
     */
    protected var mInsertsNeedReload: SparseBooleanArray? = null
    protected var mInsertsLoading: SparseBooleanArray? = null
    protected var mForceReload = false
    protected var mIsLoading = false
    protected var mInError = false
    protected var mNativeAdConfiguration: EasyAdRecyclerConfiguration? = null
    protected var adAdapter: EasyAdAdapter? = null
    protected var mBannerContainer: EasyBannerContainer? = null
    protected var mFixedHeaderContainer: ViewGroup? = null
    protected var mSections: SparseArray<Section>? = null
    /**
     * Inserted items keyed by position; values can be ads or any object. Only Parcelable values
     * survive state saving.
     */
    protected var mInserts: SparseArray<Any>? = null
    /**
     * Per-position placement mode for inserts, keyed like mInserts.
     */
    protected var mInsertPositionModes: SparseIntArray? = null

    constructor(context: Context) : super(context) {
        // Every constructor funnels into init, so the open factory methods run before a subclass's
        // own property initializers have executed.
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    /**
     * When true, setup runs on every attach to a window; subclasses that return false must call
     * setup themselves.
     */
    protected open fun followLifecycle(): Boolean {
        return true
    }

    /**
     * Lets a subclass opt out of saving items even when the item class is Parcelable.
     */
    protected open fun shouldSaveData(): Boolean {
        return true
    }

    /**
     * The order matters: the sparse maps and ad configuration exist before the layout is inflated,
     * and the layout manager is installed before the adapter. The adapter exists before its pinned
     * view type is queried.
     */
    protected open fun init(context: Context) {
        beforeInit()
        // Android only saves and restores state for views with an id, so a default id is assigned
        // to keep onSaveInstanceState effective.
        if (id == View.NO_ID) {
            setId(R.id.easy_recycler_container)
        }
        mInserts = SparseArray()
        mInsertPositionModes = SparseIntArray()
        mInsertsLoading = SparseBooleanArray()
        mInsertsNeedReload = SparseBooleanArray()
        mNativeAdConfiguration = createAdConfiguration()
        inflateLayout(getLayoutId())
        mProgressBar = findViewById(R.id.easy_progress_bar)
        // Pull-to-refresh is only looked up for vertical lists. A refresh gesture forces a reload
        // of the first page.
        if (recyclerOrientation == RecyclerView.VERTICAL) {
            mSwipeRefreshLayout = findViewById(R.id.easy_swipe_refresh)
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout!!.isEnabled = hasSwipeToRefresh()
                mSwipeRefreshLayout!!.setOnRefreshListener { loadFirstPage(true) }
            }
        }
        mRecyclerView = findViewById(R.id.easy_list)
        if (mRecyclerView == null) {
            throw IllegalStateException("This layout must have an EasyRecyclerView with easy_list id.")
        } else if (recyclerOrientation == RecyclerView.HORIZONTAL) {
            mRecyclerView!!.isNestedScrollingEnabled = false
        }
        mRecyclerView!!.itemAnimator = createItemAnimator()
        val itemDecoration = createItemDecoration()
        if (itemDecoration != null) {
            mRecyclerView!!.addItemDecoration(itemDecoration)
        }
        mLayoutManager = createLayoutManager()
        mRecyclerView!!.layoutManager = mLayoutManager
        mFixedHeaderContainer = findViewById(R.id.fixed_header_container)
        mBannerContainer = createBannerContainer(mRecyclerView)
        mAdapter = createAdapter()
        mRecyclerView!!.adapter = mAdapter
        // The endless listener needs a LinearLayoutManager to find visible positions; other
        // managers get no automatic next-page loading.
        if (mLayoutManager is LinearLayoutManager) {
            mEndlessRecyclerOnScrollListener =
                createEndlessRecyclerOnScrollListener(mLayoutManager as LinearLayoutManager)
            mRecyclerView!!.addOnScrollListener(mEndlessRecyclerOnScrollListener!!)
        }
        // A pinned view type of 0 means the adapter pins nothing, so no pinned header decoration
        // is added.
        if (mAdapter!!.getPinnedViewType() != 0) {
            mRecyclerView!!.addItemDecoration(PinnedHeaderItemDecoration())
        }
    }

    /**
     * Inflation is delegated so subclasses can swap in another mechanism while keeping the view
     * ids init looks up.
     */
    protected open fun inflateLayout(@LayoutRes layoutId: Int) {
        EasyRecyclerContainerDefaultImpl.inflateLayoutId(context, this, layoutId)
    }

    protected open fun beforeInit() {}
    protected abstract fun createAdapter(): EasyAdapter<*>
    /**
     * The configuration argument is not used by this default; the shared helper builds the adapter
     * from this container.
     */
    protected open fun createAdAdapter(configuration: EasyAdRecyclerConfiguration): EasyAdAdapter {
        return EasyRecyclerContainerDefaultImpl.createAdAdapter(this)
    }

    open fun createAdConfiguration(): EasyAdRecyclerConfiguration {
        return EasyRecyclerContainerDefaultImpl.createAdConfiguration()
    }

    /**
     * May return null, in which case the container shows no banner.
     */
    protected open fun createBannerContainer(recyclerView: EasyRecyclerView?): EasyBannerContainer? {
        return EasyRecyclerContainerDefaultImpl.createBannerContainer(context, recyclerView, this)
    }

    protected open fun createLayoutManager(): RecyclerView.LayoutManager {
        return EasyRecyclerContainerDefaultImpl.createLayoutManager(context, this)
    }

    /**
     * Null means no decoration is added.
     */
    protected open fun createItemDecoration(): RecyclerView.ItemDecoration? {
        return EasyRecyclerContainerDefaultImpl.createItemDecoration()
    }

    protected abstract fun hasSwipeToRefresh(): Boolean

    /**
     * A null animator is accepted by RecyclerView and disables item animations.
     */
    protected open fun createItemAnimator(): RecyclerView.ItemAnimator? {
        return EasyRecyclerContainerDefaultImpl.createItemAnimator()
    }

    /**
     * Called from init and again on every changeLayoutManager with a linear manager, so it must
     * return a fresh listener each time.
     */
    protected open fun createEndlessRecyclerOnScrollListener(
        linearLayoutManager: LinearLayoutManager
    ): EndlessRecyclerOnScrollListener {
        return EasyRecyclerContainerDefaultImpl.createEndlessRecyclerOnScrollListener(
            this,
            linearLayoutManager
        )
    }

    @Suppress("UNCHECKED_CAST")
    protected open fun onRestoreInstanceState(savedState: Bundle) {
        try {
            // Goes through the data setter, so an override of setData sees the restored list.
            data = savedState.getParcelableArrayList<Parcelable>(DATA) as MutableList<T>?
            mInserts = SparseArray()
            val array = savedState.getSparseParcelableArray<Parcelable>(INSERTS)
            if (array != null) {
                // Copies into a fresh SparseArray<Any> because the bundle yields a SparseArray of
                // Parcelable values.
                for (i in 0 until array.size()) {
                    mInserts!!.put(array.keyAt(i), array.valueAt(i))
                }
            }
            mInsertPositionModes = savedState.getSparseIntArray(INSERT_POSITION_MODES)
            if (mInsertPositionModes == null) {
                mInsertPositionModes = SparseIntArray(0)
            }
            mIsLoading = savedState.getBoolean(IS_LOADING)
            mInsertsLoading = savedState.getSparseBooleanArray(INSERTS_LOADING)
            if (mInsertsLoading == null) {
                mInsertsLoading = SparseBooleanArray(0)
            }
            mInsertsNeedReload = savedState.getSparseBooleanArray(INSERTS_NEED_RELOAD)
            if (mInsertsNeedReload == null) {
                mInsertsNeedReload = SparseBooleanArray(0)
            }
            mInError = savedState.getBoolean(IN_ERROR)
            mForceReload = savedState.getBoolean(FORCE_RELOAD)
            mSections = savedState.getSparseParcelableArray(SECTIONS)
            if (mSections == null) {
                mSections = SparseArray(0)
            }
        } catch (ex: RuntimeException) {
            Log.e(TAG, "Unable to unparcel", ex)
            data = null
            mInserts = SparseArray()
            mInsertPositionModes = SparseIntArray()
            mIsLoading = false
            mInsertsLoading = SparseBooleanArray()
            mInsertsNeedReload = SparseBooleanArray()
            mInError = false
            mForceReload = false
            mSections = SparseArray()
        }
    }

    @Suppress("UNCHECKED_CAST")
    protected open fun onSaveInstanceState(savedState: Bundle) {
        var saveData = true
        if (data != null) {
            val parcel = Parcel.obtain()
            parcel.writeTypedList(data as List<Parcelable>)
            val savedDataSize = parcel.dataSize()
            // The scratch parcel is only used for its size and is returned to the pool at once.
            parcel.recycle()
            saveData = savedDataSize < MAX_SAVED_DATA_SIZE
        }
        if (saveData && data != null) {
            savedState.putParcelableArrayList(DATA, ArrayList(data as List<Parcelable>))
        }
        if (saveData && mInserts != null) {
            val insertsParcelable = SparseArray<Parcelable>(mInserts!!.size())
            var i = 0
            while (i < mInserts!!.size()) {
                val index = mInserts!!.keyAt(i)
                val insert = mInserts!!.valueAt(i)
                // Non-Parcelable inserts are left out. Their position mode, loading and reload
                // entries are removed from the live maps too, so the saved maps only cover inserts
                // that will come back.
                if (insert is Parcelable) {
                    insertsParcelable.put(index, insert)
                } else {
                    mInsertPositionModes!!.delete(index)
                    mInsertsLoading!!.delete(index)
                    mInsertsNeedReload!!.delete(index)
                }
                i++
            }
            savedState.putSparseParcelableArray(INSERTS, insertsParcelable)
        }
        if (saveData) {
            savedState.putSparseIntArray(INSERT_POSITION_MODES, mInsertPositionModes)
            savedState.putBoolean(IS_LOADING, mIsLoading)
            savedState.putSparseBooleanArray(INSERTS_LOADING, mInsertsLoading)
            savedState.putSparseBooleanArray(INSERTS_NEED_RELOAD, mInsertsNeedReload)
            savedState.putBoolean(FORCE_RELOAD, mForceReload)
            savedState.putBoolean(IN_ERROR, mInError)
            savedState.putSparseParcelableArray(SECTIONS, mSections)
        }
    }

    /**
     * Final so subclasses customise saving through the Bundle overload. The bundle is used when
     * the item class is Parcelable and saving is allowed, or when there are no items yet, so the
     * flags and maps are still kept. Otherwise only the FrameLayout state is returned and the list
     * reloads after recreation.
     */
    public final override fun onSaveInstanceState(): Parcelable? {
        val innerDataClass = getInnerDataClass()
        val canRestoreData = innerDataClass != null && Parcelable::class.java.isAssignableFrom(
            innerDataClass
        ) && shouldSaveData()
        return if (canRestoreData || data == null) {
            val saveState = Bundle()
            onSaveInstanceState(saveState)
            SavedState(super.onSaveInstanceState(), getInnerDataClass(), saveState)
        } else {
            super.onSaveInstanceState()
        }
    }

    /**
     * Only a SavedState carries this container's bundle; any other state goes straight to
     * FrameLayout. After the bundle is restored, the banner is requested again.
     */
    public final override fun onRestoreInstanceState(state: Parcelable?) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
        } else {
            super.onRestoreInstanceState(state.mSuperState)
            if (state.mSaveState != null) {
                onRestoreInstanceState(state.mSaveState!!)
                loadBanner()
            }
        }
    }

    /**
     * Runs setup on every attach when followLifecycle is true. Setup reuses existing data when
     * present, so reattaching does not reload pages.
     */
    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (followLifecycle()) {
            setup()
        }
    }

    /**
     * Releases the banner, and when the inserted-ads adapter is a native ad adapter, each insert
     * it handles. Reading insertedAdsAdapter creates that adapter on first access. The inserts map
     * is only cleared in the native-ad case.
     */
    open fun onDestroy() {
        if (mBannerContainer != null) {
            mBannerContainer!!.onDestroy()
        }
        if (insertedAdsAdapter is EasyNativeAdAdapter<*, *>) {
            val adapter = insertedAdsAdapter as EasyNativeAdAdapter<*, *>
            if (mInserts != null) {
                for (i in 0 until mInserts!!.size()) {
                    val insert = mInserts!!.valueAt(i)
                    if (insert != null && adapter != null && adapter.handlesAd(insert)) {
                        adapter.destroy(insert)
                    }
                }
                mInserts!!.clear()
            }
            if (adapter != null) {
                adapter.onDestroy()
            }
        }
    }

    /**
     * Rebuilds the fixed header, shows the progress view while hiding the views returned by
     * viewsToHideDuringLoading, and then either loads the first page or redisplays existing data.
     * That second path covers restored state and reattachment: rows are rebuilt, loading is
     * stopped and the whole adapter is refreshed.
     */
    open fun setup() {
        if (mFixedHeaderContainer != null) {
            val fixedHeader = getFixedHeader()
            // Old header views are removed first so repeated setup calls never stack duplicates.
            mFixedHeaderContainer!!.removeAllViews()
            if (fixedHeader != null) {
                mFixedHeaderContainer!!.addView(fixedHeader)
            }
        }
        val progressBar = progressBar
        if (showProgressOnLoading() && progressBar != null) {
            val viewsToHideDuringLoading = viewsToHideDuringLoading()
            for (viewToHideDuringLoading in viewsToHideDuringLoading) {
                viewToHideDuringLoading?.visibility = GONE
            }
            progressBar.visibility = VISIBLE
        }
        if (data == null) {
            loadFirstPage(false)
        } else {
            processData()
            if (showProgressOnLoading()) {
                // Loading is stopped without animation because the data is already present.
                stopLoading(false)
            }
            mAdapter!!.notifyDataSetChanged()
        }
    }

    protected open fun getFixedHeader(): View? =
        EasyRecyclerContainerDefaultImpl.getFixedHeader()

    /**
     * Plain field setters; they replace references without notifying the adapter, so callers must
     * follow with processData or a refresh.
     */
    open fun setInserts(mInserts: SparseArray<Any>?) {
        this.mInserts = mInserts
    }

    open fun setInsertPositionModes(mInsertPositionModes: SparseIntArray?) {
        this.mInsertPositionModes = mInsertPositionModes
    }

    open fun setLayoutManager(mLayoutManager: RecyclerView.LayoutManager?) {
        this.mLayoutManager = mLayoutManager
    }

    open fun setProgressBar(mProgressBar: View?) {
        this.mProgressBar = mProgressBar
    }

    open fun setSwipeRefreshLayout(mSwipeRefreshLayout: SwipeRefreshLayout?) {
        this.mSwipeRefreshLayout = mSwipeRefreshLayout
    }

    open fun setRecyclerView(mRecyclerView: EasyRecyclerView?) {
        this.mRecyclerView = mRecyclerView
    }

    open fun setAdapter(mAdapter: EasyAdapter<*>?) {
        this.mAdapter = mAdapter
    }

    open fun getFixedHeaderContainer(): ViewGroup? =
        mFixedHeaderContainer

    open fun setFixedHeaderContainer(fixedHeaderContainer: ViewGroup?) {
        mFixedHeaderContainer = fixedHeaderContainer
    }

    open fun setInsertsLoading(insertsLoading: SparseBooleanArray?) {
        mInsertsLoading = insertsLoading
    }

    open fun setInsertsNeedReload(insertsNeedReload: SparseBooleanArray?) {
        mInsertsNeedReload = insertsNeedReload
    }

    /**
     * Synchronized together with getInsertedAdConfiguration so the lazy creation and an explicit
     * replacement cannot interleave.
     */
    @Synchronized
    open fun setNativeAdConfiguration(nativeAdConfiguration: EasyAdRecyclerConfiguration) {
        mNativeAdConfiguration = nativeAdConfiguration
    }

    override fun getData(): MutableList<T>? = mData

    override fun setData(data: MutableList<T>?) {
        mData = data
    }

    override fun getContainers(): List<DataContainer<*>>? = mContainers

    override fun setContainers(containers: List<DataContainer<*>>?) {
        mContainers = containers
    }

    /**
     * Installs the new manager on the view and moves endless paging onto it. The old scroll
     * listener is removed first, so a linear manager never ends up with two listeners requesting
     * pages.
     */
    open fun changeLayoutManager(
        layoutManager: RecyclerView.LayoutManager?
    ) {
        setLayoutManager(layoutManager)
        recyclerView!!.setLayoutManager(layoutManager)
        mEndlessRecyclerOnScrollListener?.let { recyclerView!!.removeOnScrollListener(it) }
        if (layoutManager is LinearLayoutManager) {
            mEndlessRecyclerOnScrollListener =
                createEndlessRecyclerOnScrollListener(layoutManager)
            recyclerView!!.addOnScrollListener(mEndlessRecyclerOnScrollListener!!)
        }
    }

    @UiThread
    override fun onPageLoaded(page: List<T>) {
        EasyRecyclerContainerDefaultImpl.onPageLoaded(this, page)
    }

    /**
     * Reports a page with no items through the same path as a normal page.
     */
    @UiThread
    open fun onEmptyPageLoaded() {
        onPageLoaded(emptyList())
    }

    @UiThread
    open fun onError() {
        EasyRecyclerContainerDefaultImpl.onError(this)
    }

    override fun filterData(data: List<T>?): List<@JvmWildcard T>? {
        return EasyRecyclerContainerDefaultImpl.filterData(this, data)
    }

    /**
     * Every edit below runs through this so list changes do not happen while RecyclerView is
     * computing a layout.
     */
    protected open fun doOutOfLayoutPass(runnable: Runnable?) {
        EasyRecyclerContainerDefaultImpl.doOutOfLayoutPass(mRecyclerView, runnable)
    }

    /**
     * Looks the item up by equality and removes only its first occurrence; an item not in the list
     * is ignored.
     */
    open fun removeData(item: T) {
        val index = data!!.indexOf(item)
        if (index >= 0) {
            removeDataAt(index)
        }
    }

    /**
     * Each edit follows the same steps: snapshot the adapter layout, change the raw list, rebuild
     * rows with processData, snapshot again, and post a DiffUtil result to the adapter. The diff
     * is posted to the main thread because it notifies the adapter.
     */
    open fun removeDataAt(position: Int) {
        doOutOfLayoutPass(object : Runnable {
            override fun run() {
                val oldData = ListState(mAdapter!!.scrollableHeaderCount, mContainers, mAdapter!!.itemCount)
                data!!.removeAt(position)
                processData()
                val newData = ListState(mAdapter!!.scrollableHeaderCount, mContainers, mAdapter!!.itemCount)
                postInMainThread(Runnable {
                    DiffUtil.calculateDiff(createListCallback(oldData, newData)).dispatchUpdatesTo(
                        getAdapter()!!
                    )
                })
            }
        })
    }

    /**
     * Truncates the items from position to the end: with ten items and position 4, indices 4 to 9
     * go. Position 0 clears the whole list.
     */
    open fun removeDataFrom(position: Int) {
        doOutOfLayoutPass(object : Runnable {
            override fun run() {
                val oldData = ListState(mAdapter!!.scrollableHeaderCount, mContainers, mAdapter!!.itemCount)
                if (position == 0) {
                    data!!.clear()
                } else {
                    data!!.subList(position, data!!.size).clear()
                }
                processData()
                val newData = ListState(mAdapter!!.scrollableHeaderCount, mContainers, mAdapter!!.itemCount)
                postInMainThread(Runnable {
                    DiffUtil.calculateDiff(createListCallback(oldData, newData)).dispatchUpdatesTo(
                        getAdapter()!!
                    )
                })
            }
        })
    }

    /**
     * An empty replacement removes everything through removeDataFrom rather than installing the
     * empty list. A non-empty list is cast and kept as the backing list itself, so it must be
     * mutable if later add or remove calls are expected.
     */
    open fun switchData(newData: List<T>) {
        doOutOfLayoutPass(object : Runnable {
            override fun run() {
                if (isEmpty(newData)) {
                    if (!isEmpty(data)) {
                        removeDataFrom(0)
                    }
                    return
                }
                val oldData = ListState(mAdapter!!.scrollableHeaderCount, mContainers, mAdapter!!.itemCount)
                data = newData as MutableList<T>
                processData()
                // This local shadows the parameter and holds the after-change snapshot.
                val newData = ListState(mAdapter!!.scrollableHeaderCount, mContainers, mAdapter!!.itemCount)
                postInMainThread(Runnable {
                    DiffUtil.calculateDiff(createListCallback(oldData, newData)).dispatchUpdatesTo(
                        getAdapter()!!
                    )
                })
            }
        })
    }

    /**
     * Overwrites items in place starting at startposition; each target index must already exist,
     * or the list's set throws. An empty input does nothing.
     */
    open fun replaceData(startposition: Int, data: List<T>) {
        if (!isEmpty(data)) {
            doOutOfLayoutPass(object : Runnable {
                override fun run() {
                    val oldData = ListState(mAdapter!!.scrollableHeaderCount, mContainers, mAdapter!!.itemCount)
                    val size = data.size
                    for (i in 0 until size) {
                        this@EasyRecyclerContainerView.data!!.set(startposition + i, data[i])
                    }
                    processData()
                    val newData = ListState(mAdapter!!.scrollableHeaderCount, mContainers, mAdapter!!.itemCount)
                    postInMainThread(Runnable {
                        DiffUtil.calculateDiff(createListCallback(oldData, newData)).dispatchUpdatesTo(
                            getAdapter()!!
                        )
                    })
                }
            })
        }
    }

    /**
     * Skipped when canDisplayElement rejects the item. Unlike the list edits, this notifies a
     * ranged insert directly: the adapter index of the new item's first container, spanning
     * correspondingContainersCount rows. If the item has no adapter index, nothing is notified.
     */
    open fun addData(position: Int, item: T) {
        if (canDisplayElement(item)) {
            doOutOfLayoutPass(object : Runnable {
                override fun run() {
                    data!!.add(position, item)
                    processData()
                    val startPosition = EasyRecyclerContainerDefaultImpl.getAdapterIndex(
                        mAdapter,
                        mContainers,
                        DataContainer(item, position)
                    )
                    val containerSize = correspondingContainersCount(item, position)
                    if (startPosition >= 0) {
                        postInMainThread(Runnable {
                            mAdapter!!.notifyItemRangeInserted(
                                startPosition,
                                containerSize
                            )
                        })
                    }
                }
            })
        }
    }

    /**
     * Same as the positional variant, with the item appended at index size minus one.
     */
    open fun addData(item: T) {
        if (canDisplayElement(item)) {
            doOutOfLayoutPass(object : Runnable {
                override fun run() {
                    data!!.add(item)
                    processData()
                    val startPosition = EasyRecyclerContainerDefaultImpl.getAdapterIndex(
                        mAdapter,
                        mContainers,
                        DataContainer(item, data!!.size - 1)
                    )
                    val containerSize = correspondingContainersCount(item, data!!.size - 1)
                    if (startPosition >= 0) {
                        postInMainThread(Runnable {
                            mAdapter!!.notifyItemRangeInserted(
                                startPosition,
                                containerSize
                            )
                        })
                    }
                }
            })
        }
    }

    /**
     * Appends all items and diffs the result; an empty list does nothing.
     */
    open fun addData(data: List<T>) {
        if (!isEmpty(data)) {
            doOutOfLayoutPass(object : Runnable {
                override fun run() {
                    val oldData = ListState(mAdapter!!.scrollableHeaderCount, mContainers, mAdapter!!.itemCount)
                    this@EasyRecyclerContainerView.data!!.addAll(data)
                    processData()
                    val newData = ListState(mAdapter!!.scrollableHeaderCount, mContainers, mAdapter!!.itemCount)
                    postInMainThread(Runnable {
                        DiffUtil.calculateDiff(createListCallback(oldData, newData)).dispatchUpdatesTo(
                            getAdapter()!!
                        )
                    })
                }
            })
        }
    }

    /**
     * Inserts all items starting at position, shifting later items; an empty list does nothing.
     */
    open fun addData(position: Int, data: List<T>) {
        if (!isEmpty(data)) {
            doOutOfLayoutPass(object : Runnable {
                override fun run() {
                    val oldData = ListState(mAdapter!!.scrollableHeaderCount, mContainers, mAdapter!!.itemCount)
                    this@EasyRecyclerContainerView.data!!.addAll(position, data)
                    processData()
                    val newData = ListState(mAdapter!!.scrollableHeaderCount, mContainers, mAdapter!!.itemCount)
                    postInMainThread(Runnable {
                        DiffUtil.calculateDiff(createListCallback(oldData, newData)).dispatchUpdatesTo(
                            getAdapter()!!
                        )
                    })
                }
            })
        }
    }

    /**
     * The target index applies after removal: moving 0 to 2 in A,B,C,D removes A, giving B,C,D,
     * then inserts it to give B,C,A,D. Equal positions return before any snapshot.
     */
    open fun moveData(fromPosition: Int, toPosition: Int) {
        doOutOfLayoutPass(object : Runnable {
            override fun run() {
                if (toPosition == fromPosition) {
                    return
                }
                val oldData = ListState(mAdapter!!.scrollableHeaderCount, mContainers, mAdapter!!.itemCount)
                data!!.add(toPosition, data!!.removeAt(fromPosition))
                processData()
                val newData = ListState(mAdapter!!.scrollableHeaderCount, mContainers, mAdapter!!.itemCount)
                postInMainThread(Runnable {
                    DiffUtil.calculateDiff(createListCallback(oldData, newData)).dispatchUpdatesTo(
                        getAdapter()!!
                    )
                })
            }
        })
    }

    /**
     * Removes itemCount items from startPosition: start 2 and count 3 drop indices 2, 3 and 4.
     * Counts of zero or less do nothing.
     */
    open fun removeDataRange(startPosition: Int, itemCount: Int) {
        doOutOfLayoutPass(object : Runnable {
            override fun run() {
                if (itemCount > 0) {
                    val oldData = ListState(mAdapter!!.scrollableHeaderCount, mContainers, mAdapter!!.itemCount)
                    data!!.subList(startPosition, startPosition + itemCount).clear()
                    processData()
                    val newData = ListState(mAdapter!!.scrollableHeaderCount, mContainers, mAdapter!!.itemCount)
                    postInMainThread(Runnable {
                        DiffUtil.calculateDiff(createListCallback(oldData, newData)).dispatchUpdatesTo(
                            getAdapter()!!
                        )
                    })
                }
            }
        })
    }

    /**
     * Empties every collection in place rather than replacing it, so holders of the same
     * references see the cleared state. The adapter is then fully refreshed without a diff. The
     * containers list is cast to a mutable list for clearing.
     */
    open fun clearAll() {
        if (mSections != null) {
            mSections!!.clear()
        }
        if (mInserts != null) {
            mInserts!!.clear()
        }
        if (mInsertPositionModes != null) {
            mInsertPositionModes!!.clear()
        }
        if (data != null) {
            data!!.clear()
        }
        if (mContainers != null) {
            (mContainers as MutableList<DataContainer<*>>).clear()
        }
        if (mInsertsLoading != null) {
            mInsertsLoading!!.clear()
        }
        if (mInsertsNeedReload != null) {
            mInsertsNeedReload!!.clear()
        }
        if (mAdapter != null) {
            mAdapter!!.notifyDataSetChanged()
        }
    }

    @Deprecated("Use stopLoading instead")
    open fun hideProgress(animate: Boolean) {
        stopLoading(animate)
    }

    @Deprecated("Use startLoading instead")
    open fun showProgress(animate: Boolean) {
        startLoading(animate)
    }

    open fun showProgressBar(animate: Boolean) {
        fadeViews(animate, arrayOf(progressBar), arrayOf())
    }

    open fun hideProgressBar(animate: Boolean) {
        fadeViews(animate, arrayOf(), arrayOf(progressBar))
    }

    override fun startLoading(animate: Boolean) {
        LoadingUtil.startLoading(this, animate)
    }

    override fun stopLoading(animate: Boolean) {
        LoadingUtil.stopLoading(this, animate)
    }

    /**
     * Animation is requested only when a context is present.
     */
    override fun fadeViews(animate: Boolean, viewsToHide: Array<View?>, viewsToShow: Array<View?>) {
        LoadingUtil.fadeViews(this, animate && context != null, viewsToHide, viewsToShow)
    }

    override fun areInsertsCompatible(oldInsert: Any?, newInsert: Any?): Boolean {
        return EasyRecyclerContainerDefaultImpl.areInsertsCompatible(oldInsert, newInsert)
    }

    /**
     * Override point for a custom diff; the default matches rows by type and container equality.
     */
    protected open fun createListCallback(
        oldData: ListState,
        newData: ListState
    ): DiffUtil.Callback {
        return ListDiffCallback(oldData, newData)
    }

    /**
     * Number of adapter rows one item expands to; used as the insert range size by the single-item
     * addData methods.
     */
    @IntRange(from = 1)
    open fun correspondingContainersCount(item: T, position: Int): Int {
        return EasyRecyclerContainerDefaultImpl.correspondingContainersCount(item, position)
    }

    override fun expandItem(item: T, position: Int): List<DataContainer<*>> {
        return EasyRecyclerContainerDefaultImpl.expandItem(item, position)
    }

    override fun getAdapter(): EasyAdapter<*>? {
        return mAdapter
    }
    override fun getAdMobBannerArgs(): EasyAdMobArgs? = null
    override fun getBannerContainer(): EasyBannerContainer? = mBannerContainer
    override fun getDfpBannerArgs(): EasyDfpBannerArgs? = null
    override fun getEndlessRecyclerOnScrollListener(): EndlessRecyclerOnScrollListener? =
        mEndlessRecyclerOnScrollListener
    /**
     * Fixed at two items for prefetching.
     */
    override fun getInitialItemPrefetchCount(): Int = 2
    override fun getInsertPositionModesSparse(): SparseIntArray? = mInsertPositionModes
    /**
     * Lazily builds the configuration if it is still null, though init normally creates it.
     */
    @Synchronized
    override fun getInsertedAdConfiguration(): EasyAdRecyclerConfiguration {
        if (mNativeAdConfiguration == null) {
            mNativeAdConfiguration = createAdConfiguration()
        }
        return mNativeAdConfiguration!!
    }

    /**
     * Lazily builds the ad adapter on first request, using the configuration getter so both are
     * created in order.
     */
    @Synchronized
    override fun getInsertedAdsAdapter(): EasyAdAdapter {
        if (adAdapter == null) {
            adAdapter = createAdAdapter(getInsertedAdConfiguration())
        }
        return adAdapter!!
    }

    override fun getInserts(): SparseArray<Any>? = mInserts
    /**
     * Returns a throwaway empty array when the field is null, so writes to it in that case are not
     * kept.
     */
    override fun getInsertsLoading(): SparseBooleanArray =
        if (mInsertsLoading != null) mInsertsLoading!! else SparseBooleanArray()
    override fun getInsertsNeedReload(): SparseBooleanArray =
        if (mInsertsNeedReload != null) mInsertsNeedReload!! else SparseBooleanArray()
    override fun getLayoutManager(): RecyclerView.LayoutManager? = mLayoutManager
    override fun getPreloadThreshold(): Int = EasyRecyclerContainerDefaultImpl.getPreloadThreshold()
    override fun getProgressBar(): View? = mProgressBar
    /**
     * Counts raw items only, not headers or inserts; 0 when nothing is loaded.
     */
    override fun getRealDataSize(): Int = (data?.size ?: 0)
    override fun getRecyclerOrientation(): Int = EasyRecyclerContainerDefaultImpl.getRecyclerOrientation()
    override fun getRecyclerView(): EasyRecyclerView? = mRecyclerView
    override fun getSections(): SparseArray<Section>? = mSections
    override fun setSections(sections: SparseArray<Section>?) {
        mSections = sections
    }
    override fun getSwipeRefreshLayout(): SwipeRefreshLayout? = mSwipeRefreshLayout

    abstract override fun getNbColumns(): Int

    abstract override fun isPageable(): Boolean

    /**
     * Paging, loading, insert and row-building decisions all go through the shared helper with
     * this container as its delegate.
     */
    override fun hasNextPage(): Boolean {
        return EasyRecyclerContainerDefaultImpl.hasNextPage(this)
    }

    /**
     * Both features are off by default; subclasses turn them on by overriding.
     */
    override fun hasBanner(): Boolean {
        return false
    }

    override fun hasInsertedAds(): Boolean {
        return false
    }

    /**
     * Filter applied by the single-item addData methods; the default accepts everything.
     */
    override fun canDisplayElement(item: T): Boolean {
        return true
    }

    override fun loadBanner() {
        EasyRecyclerContainerDefaultImpl.loadBanner(this)
    }

    override fun loadFirstPage(forceReload: Boolean) {
        EasyRecyclerContainerDefaultImpl.loadFirstPage(this, forceReload)
    }

    override fun loadInsert(position: Int) {
        EasyRecyclerContainerDefaultImpl.loadInsert(this, position)
    }

    override fun loadNextPage() {
        EasyRecyclerContainerDefaultImpl.loadNextPage(this)
    }

    abstract override fun requestPage(forceReload: Boolean)

    @UiThread
    override fun onInsertLoaded(insert: Any?, position: Int) {
        EasyRecyclerContainerDefaultImpl.onInsertLoaded(this, insert, position)
    }

    override fun onNoInsertToAdd(position: Int) {
        EasyRecyclerContainerDefaultImpl.onNoInsertToAdd(this, position)
    }

    override fun processData() {
        EasyRecyclerContainerDefaultImpl.processData(this)
    }

    open fun reloadInserts() {
        EasyRecyclerContainerDefaultImpl.reloadInserts(this)
    }

    override fun requestInsert(position: Int) {
        EasyRecyclerContainerDefaultImpl.requestInsert(this, position)
    }

    override fun shouldLoadInsert(position: Int): Boolean {
        return EasyRecyclerContainerDefaultImpl.shouldLoadInsert(this, position)
    }

    /**
     * The insert argument is not forwarded; only the position reaches the helper.
     */
    override fun shouldReloadInsert(insert: Any?, position: Int): Boolean {
        return EasyRecyclerContainerDefaultImpl.shouldReloadInsert(this, position)
    }

    override fun showProgressOnLoading(): Boolean {
        return EasyRecyclerContainerDefaultImpl.showProgressOnLoading(this)
    }

    override fun viewsToHideDuringLoading(): Array<View?> {
        return EasyRecyclerContainerDefaultImpl.viewsToHideDuringLoading(this)
    }

    /**
     * Banner and native-ad callbacks do nothing by default; subclasses override the ones they
     * need.
     */
    override fun onBannerClicked(view: View) {}

    override fun onBannerError(view: View, error: Throwable?) {}

    override fun onBannerEvent(view: View, name: String?, info: String?) {}

    override fun onBannerLoaded(view: View) {}

    override fun onInsertedAdEvent(name: String?, info: String?) {}

    override fun onNativeAdError(message: String?, error: Exception?) {}

    override fun onNoBannerLoaded() {}

    /**
     * Flags read and written by the shared helper during loading; they are also saved and restored
     * with instance state.
     */
    override fun isForceReload(): Boolean = mForceReload
    override fun setForceReload(forceReload: Boolean) {
        mForceReload = forceReload
    }
    override fun isInError(): Boolean = mInError
    override fun setInError(inError: Boolean) {
        mInError = inError
    }
    override fun isLoading(): Boolean = mIsLoading
    override fun setLoading(loading: Boolean) {
        mIsLoading = loading
    }
    override fun isReverseLayout(): Boolean = EasyRecyclerContainerDefaultImpl.isReverseLayout()
    override fun isSwipeRefreshing(): Boolean = EasyRecyclerContainerDefaultImpl.isSwipeRefreshing(this)

    /**
     * Sectioned variant of page delivery, where each Section maps to its items.
     */
    @UiThread
    protected open fun onPageLoaded(page: LinkedHashMap<Section, List<T>>) {
        EasyRecyclerContainerDefaultImpl.onPageLoaded(this, page)
    }

    @LayoutRes
    protected open fun getLayoutId(): Int {
        return EasyRecyclerContainerDefaultImpl.getLayoutId(this)
    }

    /**
     * Item class used to decide whether items can be saved, and whose class loader reads the saved
     * bundle back.
     */
    protected abstract fun getInnerDataClass(): Class<*>?

    override fun onGlobalLoadFinished() {
        EasyRecyclerContainerDefaultImpl.onGlobalLoadFinished(this)
    }

    override fun onGlobalLoadStarted() {
        EasyRecyclerContainerDefaultImpl.onGlobalLoadStarted(this)
    }

    /**
     * Base adapter for subclasses, bound to this container as its datasource. Scrollable header
     * count, view types and views come from the shared helper, which also receives the default
     * answer of EasyDefaultAdapter.
     */
    abstract inner class AbstractAdapter<VH : RecyclerView.ViewHolder> :
        EasyDefaultAdapter<T, VH>(
            this@EasyRecyclerContainerView.context,
            this@EasyRecyclerContainerView
        ) {

        override fun getScrollableHeaderCount(): Int {
            return EasyRecyclerContainerDefaultImpl.getScrollableHeaderCount(this@EasyRecyclerContainerView)
        }

        override fun getScrollableHeaderViewType(position: Int): Int {
            return EasyRecyclerContainerDefaultImpl.getScrollableHeaderViewType(
                this@EasyRecyclerContainerView,
                position,
                super.getScrollableHeaderViewType(position)
            )
        }

        override fun onCreateScrollableHeaderView(parent: ViewGroup, viewType: Int): View {
            return EasyRecyclerContainerDefaultImpl.onCreateScrollableHeaderView(
                this@EasyRecyclerContainerView,
                viewType,
                super.onCreateScrollableHeaderView(parent, viewType)
            )
        }
    }

    /**
     * Wraps the FrameLayout state, the item class and the container's bundle.
     */
    open class SavedState : Parcelable {
        var mSuperState: Parcelable?
        var mDataClass: Class<*>? = null
        var mSaveState: Bundle?

        constructor(superState: Parcelable?, dataClass: Class<*>?, saveState: Bundle?) {
            this.mSuperState = superState
            this.mDataClass = dataClass
            this.mSaveState = saveState
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The write order of super state, class name and bundle must match the read order in the
         * Parcel constructor.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeParcelable(mSuperState, flags)
            out.writeString(if (mDataClass == null) null else mDataClass!!.name)
            out.writeBundle(mSaveState)
        }

        /**
         * The bundle is read with the item class's loader so Parcelable items of that class can be
         * rebuilt. If the class is not found, the error is logged and the bundle is read without
         * that loader; the protected restore then catches any unparcel failure.
         */
        constructor(`in`: Parcel) {
            mSuperState = `in`.readParcelable(EasyRecyclerContainerView::class.java.classLoader)
            try {
                val dataClassName = `in`.readString()
                mDataClass = if (dataClassName == null) null else Class.forName(dataClassName)
            } catch (ex: ClassNotFoundException) {
                Log.w(TAG, "Unable to find data class", ex)
            }
            mSaveState = `in`.readBundle(if (mDataClass == null) null else mDataClass!!.classLoader)
        }

        companion object {
            private const val TAG = "SavedState"
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> =
                object : Parcelable.Creator<SavedState> {
                    override fun createFromParcel(`in`: Parcel): SavedState? {
                        return SavedState(`in`)
                    }

                    override fun newArray(size: Int): Array<SavedState?> {
                        return arrayOfNulls(size)
                    }
                }
        }
    }

    /**
     * Diffs two ListState snapshots. Headers and footers match any row of the same type, and data
     * rows match when their DataContainer values are equal.
     */
    open class ListDiffCallback(
        protected val mOldData: ListState,
        protected val mNewData: ListState
    ) : DiffUtil.Callback() {

        /**
         * Always true, so matched rows never get change notifications; only inserts, removals and
         * moves are dispatched.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return true
        }

        override fun getOldListSize(): Int {
            return mOldData.totalCount
        }

        override fun getNewListSize(): Int {
            return mNewData.totalCount
        }

        /**
         * A header is never matched to a data or footer row. For example, the last data row in the
         * old list and a footer at the same position in the new list count as different items.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldType: Int = mOldData.getType(oldItemPosition)
            val newType: Int = mNewData.getType(newItemPosition)
            if (oldType != newType) {
                return false
            } else if (newType == ListState.HEADER || newType == ListState.FOOTER) {
                return true
            }
            // DATA
            return mOldData.getContainer(oldItemPosition) == mNewData.getContainer(newItemPosition)
        }
    }

    companion object {
        /**
         * Kept to 23 characters, the Log tag length limit on older Android versions.
         */
        private const val TAG = "EasyRecyclerContainerVi"
        /**
         * Bundle keys for the saved fields; changing one makes previously saved state unreadable
         * for that field.
         */
        const val DATA = "data"
        protected const val INSERTS = "inserts"
        protected const val INSERT_POSITION_MODES = "insertPositionModes"
        protected const val IS_LOADING = "isLoading"
        protected const val INSERTS_LOADING = "insertsLoading"
        protected const val INSERTS_NEED_RELOAD = "insertsNeedReloading"
        protected const val FORCE_RELOAD = "forceReload"
        protected const val IN_ERROR = "inError"
        protected const val SECTIONS = "sections"
        /**
         * Limit in bytes as measured by Parcel.dataSize; at or above it, no list state is saved.
         */
        protected const val MAX_SAVED_DATA_SIZE = 100000
    }
}
