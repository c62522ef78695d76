/*
 * Decides how many grid columns each adapter position takes. It first infers the position's item
 * type from the adapter's header, footer and empty-view state, then maps that type to a span.
 * Header and footer rows marked as flow take one span, other fixed view types take the whole row,
 * and normal items go to the wrapped lookup.
 */
package d.d.a.a.a

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * Span size lookup that gives special item types a single span or the full span
 * and leaves all other positions to [spanSizeLookup].
 */
class FixedRowSpanSizeLookup(
    @JvmField val adapter: BaseQuickAdapter<*, *>,
    @JvmField val layoutManager: RecyclerView.LayoutManager,
    @JvmField val spanSizeLookup: GridLayoutManager.SpanSizeLookup?
) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        val itemType: Int
        // While an empty view is shown, positions run header, empty view, footer, and whether a
        // footer exists is not checked. With no header, position 1 is taken as the footer.
        if (adapter.hasEmptyView()) {
            var headerOrFooter = false
            if (adapter.headerWithEmptyEnable && adapter.hasHeaderLayout()) {
                headerOrFooter = true
            }
            itemType = if (position == 0) {
                if (headerOrFooter) BaseQuickAdapter.HEADER_VIEW else BaseQuickAdapter.EMPTY_VIEW
            } else if (position == 1) {
                if (headerOrFooter) BaseQuickAdapter.EMPTY_VIEW else BaseQuickAdapter.FOOTER_VIEW
            } else if (position == 2) {
                BaseQuickAdapter.FOOTER_VIEW
            } else {
                BaseQuickAdapter.EMPTY_VIEW
            }
        } else {
            val header = adapter.hasHeaderLayout()
            val footer = adapter.hasFooterLayout()
            if (header && position == 0) {
                itemType = BaseQuickAdapter.HEADER_VIEW
            } else {
                // Positions past the data map first to the footer and then to the load-more row.
                // With a header, 3 items and a footer, position 4 gives actualPosition 3, which is
                // 0 past the data and below the footer count of 1, so FOOTER_VIEW. Position 5
                // gives LOAD_MORE_VIEW.
                val actualPosition = if (header) position - 1 else position
                val itemCount = adapter.data.size
                itemType = if (actualPosition < itemCount) {
                    0 // normal item
                } else {
                    if (actualPosition - itemCount < if (footer) 1 else 0) BaseQuickAdapter.FOOTER_VIEW else BaseQuickAdapter.LOAD_MORE_VIEW
                }
            }
        }
        if (itemType == BaseQuickAdapter.HEADER_VIEW && adapter.headerViewAsFlow) {
            // header uses a single span.
            return 1
        }
        if (itemType == BaseQuickAdapter.FOOTER_VIEW && adapter.footerViewAsFlow) {
            return 1
        }
        // This branch needs the layout manager to be a GridLayoutManager for the cast. A normal
        // item also needs a non-null wrapped lookup.
        return if (adapter.isFixedViewType(itemType)) {
            // full-span.
            (layoutManager as GridLayoutManager).spanCount
        } else {
            // normal use delegate.
            spanSizeLookup!!.getSpanSize(position)
        }
    }
}
