package d.d.a.a.a

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * Span size lookup that gives special item types a single span or the full span
 * and leaves all other positions to [g].
 */
class b_2(
    @JvmField val e: BaseQuickAdapter<*, *>,
    @JvmField val f: RecyclerView.LayoutManager,
    @JvmField val g: GridLayoutManager.SpanSizeLookup?
) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        val itemType: Int
        if (e.hasEmptyView()) {
            var headerOrFooter = false
            if (e.headerWithEmptyEnable && e.hasHeaderLayout()) {
                headerOrFooter = true
            }
            itemType = if (position == 0) {
                if (headerOrFooter) 268435729 else 268436821
            } else if (position == 1) {
                if (headerOrFooter) 268436821 else 268436275
            } else if (position == 2) {
                268436275
            } else {
                268436821
            }
        } else {
            val header = e.hasHeaderLayout()
            val footer = e.hasFooterLayout()
            if (header && position == 0) {
                itemType = 268435729 // header
            } else {
                val actualPosition = if (header) position - 1 else position
                val itemCount = e.data.size
                itemType = if (actualPosition < itemCount) {
                    0 // normal item
                } else {
                    if (actualPosition - itemCount < if (footer) 1 else 0) 268436275 else 268436002
                }
            }
        }
        if (itemType == 268435729 && e.headerViewAsFlow) {
            // header uses a single span.
            return 1
        }
        if (itemType == 268436275 && e.footerViewAsFlow) {
            return 1
        }
        return if (e.isFixedViewType(itemType)) {
            // full-span.
            (f as GridLayoutManager).spanCount
        } else {
            // normal use delegate.
            g!!.getSpanSize(position)
        }
    }
}
