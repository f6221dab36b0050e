/*
 * Exercises EasyRecyclerContainerView through a small String subclass that records each page
 * request and draws every cell as a bare TextView. One test drives paging: setup asks for the
 * first page, and each loaded page is appended with a trailing progress row while more may come.
 * An error drops that row and ends paging. The other test feeds sections and an insert keyed by
 * position, then checks the flattened row order, a section row's view type and the adapter index
 * found for a data container.
 */
package com.gardenor.core.recycler

import android.app.Application
import android.content.Context
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gardenor.core.ads.easy.util.EasyAdRecyclerConfiguration
import com.gardenor.core.recycler.adapters.EasyAdapter
import com.gardenor.core.recycler.delegates.EasyRecyclerContainerDefaultImpl
import com.gardenor.core.recycler.models.DataContainer
import com.gardenor.core.recycler.models.Section
import com.gardenor.core.recycler.views.EasyRecyclerContainerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The paged lists: pages are appended behind a progress row, an error stops paging, and sections
 * and inserted elements take their place among the items.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EasyRecyclerContainerViewTest {

    /**
     * Each requestPage call appends its forceReload flag, so the tests can count requests and see
     * that none of them forced a reload.
     */
    class StringList(context: Context) : EasyRecyclerContainerView<String>(context) {
        val requests = mutableListOf<Boolean>()

        override fun createAdapter(): EasyAdapter<*> = object : AbstractAdapter<RecyclerView.ViewHolder>() {
            override fun onBindData(holder: RecyclerView.ViewHolder, cell: String?, viewType: Int, index: Int) {
                (holder.itemView as TextView).text = cell
            }

            override fun onCreateViewHolder(view: View, parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(view) {}

            override fun onCreateCellView(parent: ViewGroup, cellType: Int): View = TextView(parent.context)
        }

        override fun createAdConfiguration(): EasyAdRecyclerConfiguration = EasyAdRecyclerConfiguration.repeating(2).build()
        override fun hasSwipeToRefresh() = true
        override fun getNbColumns() = 1
        override fun isPageable() = true
        override fun requestPage(forceReload: Boolean) {
            requests.add(forceReload)
        }

        override fun getInnerDataClass(): Class<*> = String::class.java
    }

    /**
     * Builds labels from "item from" to "item from+count-1"; page(10, 5) gives "item 10" through
     * "item 14".
     */
    private fun page(from: Int, count: Int) = (from until from + count).map { "item $it" }

    @Test
    fun pagesAreAppendedBehindAProgressRowUntilAnError() {
        val list = StringList(RuntimeEnvironment.getApplication())
        list.setup()
        // setup issues exactly one non-forced request for the first page and leaves the list
        // loading until that page arrives.
        assertEquals(listOf(false), list.requests)
        assertTrue(list.isLoading)

        list.onPageLoaded(page(0, 10))
        assertFalse(list.isLoading)
        assertEquals(10, list.containers!!.size)
        // Ten data rows plus one progress row at index 10, because a pageable list that is not in
        // error shows a loader after its last item.
        assertEquals(11, list.adapter!!.itemCount)
        assertEquals(R.id.easy_progress_view_type, list.adapter!!.getItemViewType(10))

        list.loadNextPage()
        list.onPageLoaded(page(10, 5))
        // loadNextPage made the second non-forced request. The new page is appended, so the 15
        // items hold indexes 0 to 14 and the progress row moves to 15, giving 16 adapter items.
        assertEquals(listOf(false, false), list.requests)
        assertEquals("item 14", list.containers!![14].data)
        assertEquals(16, list.adapter!!.itemCount)

        list.loadNextPage()
        list.onError()
        assertTrue(list.isInError)
        assertFalse(list.hasNextPage())
        // After onError the progress row is gone, leaving the 15 data rows, and hasNextPage
        // reports false, so no further page is requested.
        assertEquals(15, list.adapter!!.itemCount)
    }

    @Test
    fun sectionsAndInsertsTakeTheirPlaceAmongTheItems() {
        val list = StringList(RuntimeEnvironment.getApplication())
        // Sections are keyed by the data index they come before and the insert by the data index
        // it follows. Traced with a, b, c: section, a, b, "ad", section, c, which makes six rows.
        list.sections = SparseArray<Section>().apply {
            put(0, Section())
            put(2, Section())
        }
        list.setInserts(SparseArray<Any>().apply { put(1, "ad") })
        list.data = mutableListOf("a", "b", "c")
        // processData is called directly because setup is never run in this test; it rebuilds the
        // containers from data, sections and inserts.
        list.processData()

        val rows = list.containers!!
        assertEquals(6, rows.size)
        assertTrue(rows[0].isSection)
        assertEquals(DataContainer("a", 0), rows[1])
        assertEquals(DataContainer("b", 1), rows[2])
        assertEquals("ad", rows[3].data)
        // The insert takes up a row but is flagged as not real data, unlike the DataContainers
        // that carry a data index.
        assertFalse(rows[3].isRealData)
        assertTrue(rows[4].isSection)
        assertEquals(DataContainer("c", 2), rows[5])
        assertEquals(R.id.easy_section_type, list.adapter!!.getItemViewType(4))
        // "c" has data index 2 and sits after two sections and one insert, so its adapter position
        // is 2 + 3 = 5.
        assertEquals(5, EasyRecyclerContainerDefaultImpl.getAdapterIndex(list.adapter, rows, DataContainer("c", 2)))
    }
}
