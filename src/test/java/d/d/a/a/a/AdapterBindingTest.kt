/*
 * Tests the list adapters under Robolectric. A click on the home screen's second row must open a
 * screen titled with that item's name. When an adapter is attached to a GridLayoutManager, it
 * wraps the grid's span lookup in FixedRowSpanSizeLookup. Header, empty, footer and load-more rows
 * then span the row, while item rows keep the wrapped lookup's size. Row clicks report positions
 * with the header taken off.
 */
package d.d.a.a.a

import android.app.Activity
import android.os.Looper
import androidx.recyclerview.widget.*
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sensetime.heze.R
import com.sensetime.heze.home.MainActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdapterBindingTest {

    /** Three rows under an optional header (row 0, left unbound), or an empty view. */
    private class Rows(val header: Boolean, val empty: Boolean = false) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_spot_simple, mutableListOf("a", "b", "c")) {
        /**
         * The base adapter always answers false; these overrides let a test switch the header and
         * empty view on.
         */
        override fun hasHeaderLayout() = header
        override fun hasEmptyView() = empty
        override fun convert(holder: BaseViewHolder, item: String) {}
        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            // Binding position 0 with a header would ask convert for data[-1] and throw.
            if (position >= headerLayoutCount) super.onBindViewHolder(holder, position)
        }
    }

    @Test
    fun homeRowClickReachesTheItemClickListener() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = home.findViewById<RecyclerView>(R.id.rv_spot_detail)
        // Needs the layout from setup to have created a holder at position 1, else `!!` throws.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val title = shadowOf(home).nextStartedActivity.getStringExtra("title")
        // The test expects adapter position 1 to be data[1], that is, no header row.
        assertEquals(MainActivity.getSpotAdapter(home).data[1].name, title)
    }

    @Test
    fun gridSpansFixedRowsAndClicksTakeTheHeaderOff() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = Rows(header = true)
        var clicked = -1
        adapter.setOnItemClickListener { _, _, position -> clicked = position }
        val grid = GridLayoutManager(activity, 3).apply {
            // Every position asks for 2 of the 3 spans, so a 3 below can only come from the
            // fixed-row rule.
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() { override fun getSpanSize(position: Int) = 2 }
        }
        val list = RecyclerView(activity).apply { layoutManager = grid; this.adapter = adapter }
        activity.setContentView(list)
        // Runs the pending layout pass so that view holders exist to click.
        shadowOf(Looper.getMainLooper()).idle()

        // Read back from the grid, because attaching the adapter replaced the lookup with a
        // wrapper around the one set above.
        val lookup = grid.spanSizeLookup
        // header, three data rows, then the load-more row
        assertEquals(listOf(3, 2, 2, 2, 3), (0..4).map { lookup.getSpanSize(it) })
        adapter.headerViewAsFlow = true
        // As a flow, the header takes one span instead of all three.
        assertEquals(1, lookup.getSpanSize(0))
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // Adapter position 2 minus one header row is data index 1, the value the listener gets.
        assertEquals(1, clicked)

        // with an empty view: the empty row, then the footer
        val empty = Rows(header = false, empty = true).apply { footerViewAsFlow = true }
        // Built by hand with no wrapped lookup, because this adapter is never attached to a list.
        val emptyLookup = FixedRowSpanSizeLookup(empty, grid, null)
        assertEquals(listOf(3, 1), (0..1).map { emptyLookup.getSpanSize(it) })
    }
}
