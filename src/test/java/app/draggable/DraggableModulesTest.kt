/*
 * Tests the drag helper, the load-more delegate and the preload state on real RecyclerViews under
 * Robolectric. Some tests use the home screen's detail list of spots. Others use lettersOnScreen,
 * which lays out a list with one text row per letter in a bare activity. idle runs the main
 * looper's queued work while advancing its clock by the given milliseconds, so layout, touches and
 * animations only take effect after it.
 */
package app.draggable

import android.app.Activity
import android.os.*
import android.view.*
import android.widget.TextView
import androidx.recyclerview.widget.*
import app.loadmore.LoadMoreStatus
import app.loadmore.LoadMoreView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sensetime.heze.R
import com.sensetime.heze.home.MainActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DraggableModulesTest {

    /**
     * lazy means a test launches the home screen only if it touches home, adapter or list.
     */
    private val home by lazy { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
    private val adapter by lazy { MainActivity.getSpotAdapter(home) }
    private val list by lazy { home.findViewById<RecyclerView>(R.id.rv_spot_detail) }

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A list of letters, one TextView row each, laid out in an activity. */
    private fun lettersOnScreen(vararg letters: String) = object : BaseQuickAdapter<String, BaseViewHolder>(
        android.R.layout.simple_list_item_1, letters.toMutableList()) {
        override fun convert(holder: BaseViewHolder, item: String) { holder.setText(android.R.id.text1, item) }
    }.also { adapter ->
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setContentView(RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity); this.adapter = adapter })
        // Idling here lets the list lay out its rows, so rowsOf and the touch events find child
        // views.
        idle()
    }

    /**
     * Reads each row's text by layout position. The !! fails the test if any row has not been laid
     * out, so every row must be on screen.
     */
    private fun rowsOf(adapter: BaseQuickAdapter<*, *>) = (0 until adapter.itemCount).map {
        (adapter.recyclerView.findViewHolderForLayoutPosition(it)!!.itemView as TextView).text.toString()
    }

    @Test
    fun dragReportsMatchingStartAndEndPositions() {
        // This test needs at least three spots laid out in the home list.
        val names = adapter.data.map { it.name }
        val helper = DraggableItemHelper().apply { baseQuickAdapter = adapter }
        helper.onDragStart(list.findViewHolderForLayoutPosition(0)!!)
        helper.onDragEnd(list.findViewHolderForLayoutPosition(2)!!)
        // A drag from row 0 that ends at row 2 moves the first spot to index 2 and shifts the next
        // two up by one.
        assertEquals(listOf(names[1], names[2], names[0]), adapter.data.map { it.name })
    }

    @Test
    fun draggingRowADownTwoRowsByTouchGivesBCAD() {
        val adapter = lettersOnScreen("A", "B", "C", "D")
        val drags = mutableListOf<String>()
        object : DraggableItemHelper() {
            override fun onDragStart(viewHolder: RecyclerView.ViewHolder) { drags += "start ${viewHolder.layoutPosition}"; super.onDragStart(viewHolder) }
            override fun onDragEnd(viewHolder: RecyclerView.ViewHolder) { drags += "end ${viewHolder.layoutPosition}"; super.onDragEnd(viewHolder) }
        }.apply {
            baseQuickAdapter = adapter
            dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
            longPressDragEnabled = true
            dragEnabled = true
        }
        val list = adapter.recyclerView
        // The gesture is scaled to the first row's height. The finger goes down in the middle of
        // row A and moves half a row per step, to 1, 1.5, 2, 2.5 and 3 rows. It then lifts at 2.5
        // rows, the middle of row C.
        val row = list.getChildAt(0).height.toFloat()
        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, y: Float) = list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 10f, y, 0))
        touch(MotionEvent.ACTION_DOWN, row / 2)
        // Holding past the long-press timeout starts the long-press drag before any movement.
        idle(ViewConfiguration.getLongPressTimeout() + 100L)
        // Idling 20 ms after each move lets the work queued by that move run before the next
        // event.
        for (step in 1..5) { touch(MotionEvent.ACTION_MOVE, row / 2 + step * row / 2); idle(20) }
        touch(MotionEvent.ACTION_UP, row * 2.5f)
        // A full second lets the drop settle before the data and rows are read.
        idle(1000)
        assertEquals(listOf("B", "C", "A", "D"), adapter.data)
        assertEquals(listOf("B", "C", "A", "D"), rowsOf(adapter))
        // The helper reports the view holder's layout position at pick-up, 0, and at drop, 2.
        assertEquals(listOf("start 0", "end 2"), drags)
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
        // Load more is off until a position is set. Setting position 3 twice inserts the load-more
        // row once and only refreshes it the second time, as the two observer events show.
        assertFalse(delegate.isLoadMoreEnabled())
        delegate.setLoadMorePosition(3)
        delegate.setLoadMorePosition(3)
        assertEquals(listOf("inserted 3", "changed 3"), events)

        // Scrolling to row 3 makes it bind. The triple shows that convert received that row's own
        // holder, its position and the delegate's status.
        list.scrollToPosition(3)
        idle()
        val holder = list.findViewHolderForLayoutPosition(3) as BaseViewHolder
        assertEquals(Triple(holder, 3, LoadMoreStatus.Loading), bound)

        assertTrue(delegate.isLoadMoreEnabled())
        // Clearing the adapter's data turns load more off again.
        adapter.setNewInstance(null)
        assertFalse(delegate.isLoadMoreEnabled())
    }

    @Test
    fun loadMoreRowAfterTheItemsShowsEachStatus() {
        val adapter = lettersOnScreen("A", "B", "C")
        val delegate = LoadMoreDelegate().apply {
            baseQuickAdapter = adapter
            loadMoreView = object : LoadMoreView() {
                override fun createView(parent: ViewGroup?) = TextView(parent!!.context)
                override fun convert(holder: BaseViewHolder?, position: Int, loadMoreStatus: LoadMoreStatus?) {
                    (holder!!.itemView as TextView).text = "$position $loadMoreStatus"
                }
            }
        }
        // Each status is set before setLoadMorePosition, so the refreshed row shows it. With three
        // letters, the load-more row is the fourth row, at position 3.
        for (status in listOf(LoadMoreStatus.Loading, LoadMoreStatus.Complete, LoadMoreStatus.Fail, LoadMoreStatus.End)) {
            delegate.loadMoreStatus = status
            delegate.setLoadMorePosition(3)
            idle()
            assertEquals(listOf("A", "B", "C", "3 $status"), rowsOf(adapter))
        }
        // The row after the data carries the LOAD_MORE_VIEW type, not the type of a normal item.
        assertEquals(BaseQuickAdapter.LOAD_MORE_VIEW, adapter.recyclerView.findViewHolderForLayoutPosition(3)!!.itemViewType)
    }

    @Test
    fun preLoadCountsOfZeroOrLessBecomeOne() {
        val state = PreLoadState()
        // Counts of zero or less are stored as 1, and positive counts as given: 0 gives 1, -3
        // gives 1, 5 gives 5.
        assertEquals(listOf(1, 1, 5), listOf(0, -3, 5).map { state.setPreLoadCount(it); state.preLoadCount })
    }
}
