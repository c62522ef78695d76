/*
 * Exercises console UI widgets. ItemAdapter builds each row through the factory registered for the
 * item's view type, keeps the holder in the row's tag, and rebinds recycled rows. The two toggle
 * buttons flip state on each click. ViewPager and PagerGestureListener turn pages on fast swipes
 * and flings. Rows carry their own type, so one test can mix registered and unregistered types.
 * Each pager is measured and laid out at a fixed size before any touch, so page positions in
 * scrollX are known.
 */
package app.ui.toggle

import android.os.Looper
import android.view.*
import android.widget.CheckedTextView
import android.widget.ListView
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import spacemadness.com.lunarconsole.ui.*

@RunWith(RobolectricTestRunner::class)
class ConsoleUiTest {

    private val context = RuntimeEnvironment.getApplication()

    private class Row(val text: String, val type: Int) : ListItem() {
        override fun getViewType() = type
    }

    // Inflates the given platform layout, whose root is a TextView, and sets the row text on it.
    // The default layout gives a plain TextView, and simple_list_item_checked gives a
    // CheckedTextView.
    private class TextRow(layout: Int = android.R.layout.simple_list_item_1) : ItemAdapter.ItemTypeBase(layout) {
        override fun createViewHolder(parent: View) = object : ItemAdapter.ViewHolder<Row>(parent) {
            override fun bind(state: Row, position: Int) { (parent as TextView).text = state.text }
        }
    }

    @Test
    fun itemAdapterBuildsRowsByTypeReusesRecycledOnesAndRefusesUnknownTypes() {
        val adapter = ItemAdapter(listOf(Row("a", 0), Row("b", 0), Row("c", 7)))
        adapter.viewHolderFactories[0] = TextRow()
        val parent = ListView(context)
        val row = adapter.getView(0, null, parent) as TextView
        // The holder lives in the row's tag. Reusing the row must keep that same holder and only
        // rebind it to the new item.
        val holder = row.tag
        assertEquals("a", row.text)
        assertSame(row, adapter.getView(1, row, parent))
        assertEquals("b" to holder, row.text to row.tag)
        // No factory is registered for type 7, so getView throws instead of building a row.
        val refused = assertThrows(IllegalArgumentException::class.java) { adapter.getView(2, null, parent) }
        assertEquals("Item type not registered: 7", refused.message)
    }

    @Test
    fun listReusesEachRecycledRowForItsOwnType() {
        val rows = mutableListOf<ListItem>(Row("a", 0), Row("b", 1))
        val adapter = ItemAdapter(rows)
        adapter.viewHolderFactories[0] = TextRow()
        adapter.viewHolderFactories[1] = TextRow(android.R.layout.simple_list_item_checked)
        val list = ListView(context).also { it.adapter = adapter }
        // A fixed 400-pixel square layout, so both rows are laid out as children that can be read
        // back.
        val exactly400 = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY)
        fun layOut() = list.run { measure(exactly400, exactly400); layout(0, 0, 400, 400) }
        layOut()
        // Reversing the list moves each type to the other position. After relayout, "b" must come
        // back as a CheckedTextView and "a" as a plain TextView, so a recycled row never serves
        // the wrong type.
        rows.reverse()
        adapter.notifyDataSetChanged()
        layOut()
        assertEquals(listOf("b" to true, "a" to false), (0..1).map { list.getChildAt(it).let { row ->
            (row as TextView).text.toString() to (row is CheckedTextView) } })
    }

    @Test
    fun togglesFlipOnEachClick() {
        val button = ToggleButton(context)
        val image = ToggleImageButton(context)
        // Each round clicks both buttons before recording their state: the first round turns both
        // on, and the second turns both off.
        val states = (1..2).map { button.performClick(); image.performClick(); button.on to image.isOn }
        assertEquals(listOf(true to true, false to false), states)
    }

    // Three pages in a 100-pixel-square view, so page n sits at scrollX 100·n.
    private fun pager() = ViewPager(context).apply {
        repeat(3) { addView(View(context)) }
        val exactly100 = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY)
        measure(exactly100, exactly100)
        layout(0, 0, 100, 100)
    }

    /** Down, move and up 10 ms apart, from x by dx a step. */
    private fun swipe(pager: ViewPager, start: Long, x: Float, dx: Float) {
        // All events share the down time start and come 10 ms apart. Here x runs x, x+dx, x+2dx,
        // for example 90, 50, 10.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEachIndexed { i, action ->
            pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 10L * i, action, x + dx * i, 50f, 0))
        }
    }

    @Test
    fun fastSwipeTurnsThePageByItsDirection() {
        val pager = pager()
        // A leftward drag from 90 to 10 in 20 ms turns to page 1. The later rightward drag from 10
        // to 90, a separate gesture, turns back to page 0.
        swipe(pager, 1000, 90f, -40f)
        assertEquals(1, pager.currentPage)
        swipe(pager, 3000, 10f, 40f)
        assertEquals(0, pager.currentPage)
    }

    @Test
    fun flingsFrom1000TurnAndSlowerOnesSnapBack() {
        val pager = pager()
        val listener = PagerGestureListener(pager)
        val up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0)
        // Advances the main looper by one second, then runs computeScroll so the scroller's final
        // position is applied before scrollX is read.
        val settled = { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); pager.computeScroll(); pager.scrollX }
        // A leftward fling of exactly 1000 px/s turns from page 0 to page 1, at scrollX 100.
        assertTrue(listener.onFling(up, up, -1000f, 0f))
        assertEquals(100, settled())
        // From scrollX 130, past page 1, a 999 px/s fling is still consumed but turns nothing, so
        // the pager settles back on page 1 at scrollX 100.
        pager.scrollTo(130, 0)
        assertTrue(listener.onFling(up, up, -999f, 0f))
        assertEquals(1 to 100, pager.currentPage to settled())
    }
}
