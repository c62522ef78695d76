package app.draggable

import android.view.*
import androidx.recyclerview.widget.RecyclerView
import app.loadmore.LoadMoreStatus
import app.loadmore.LoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sensetime.heze.R
import com.sensetime.heze.home.MainActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class DraggableModulesTest {

    private val home by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    private val adapter by lazy { MainActivity.getSpotAdapter(home) }
    private val list by lazy { home.findViewById<RecyclerView>(R.id.rv_spot_detail) }

    @Test
    fun dragReportsMatchingStartAndEndPositions() {
        val names = adapter.data.map { it.name }
        val helper = DraggableItemHelper().apply { baseQuickAdapter = adapter }
        helper.onDragStart(list.findViewHolderForLayoutPosition(0)!!)
        helper.onDragEnd(list.findViewHolderForLayoutPosition(2)!!)
        assertEquals(listOf(names[1], names[2], names[0]), adapter.data.map { it.name })
    }

    @Test
    fun loadMoreRowIsInsertedOnceRefreshedAfterAndBoundThroughItsView() {
        val events = mutableListOf<String>()
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(start: Int, count: Int) { events += "inserted $start" }
            override fun onItemRangeChanged(start: Int, count: Int) { events += "changed $start" }
        })
        var bound: Any? = null
        val delegate = LoadMoreDelegate().apply {
            baseQuickAdapter = adapter
            loadMoreStatus = LoadMoreStatus.Loading
            loadMoreView = object : LoadMoreView() {
                override fun createView(parent: ViewGroup?) = View(parent!!.context)
                override fun convert(holder: BaseViewHolder?, position: Int, loadMoreStatus: LoadMoreStatus?) {
                    bound = Triple(holder, position, loadMoreStatus)
                }
            }
        }
        assertFalse(delegate.isLoadMoreEnabled())
        delegate.setLoadMorePosition(3)
        delegate.setLoadMorePosition(3)
        assertEquals(listOf("inserted 3", "changed 3"), events)

        val holder = list.findViewHolderForLayoutPosition(2) as BaseViewHolder
        delegate.convertLoadMore(holder)
        assertEquals(Triple(holder, 2, LoadMoreStatus.Loading), bound)

        assertTrue(delegate.isLoadMoreEnabled())
        adapter.setNewInstance(null)
        assertFalse(delegate.isLoadMoreEnabled())
    }

    @Test
    fun preLoadCountsOfZeroOrLessBecomeOne() {
        val state = PreLoadState()
        assertEquals(listOf(1, 1, 5), listOf(0, -3, 5).map { state.setPreLoadCount(it); state.preLoadCount })
    }
}
