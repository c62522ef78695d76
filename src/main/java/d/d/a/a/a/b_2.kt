package d.d.a.a.a

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Span size lookup that gives special item types a single span or the full span
 * and leaves all other positions to [g].
 */
class b_2(
    @JvmField val e: c_2,
    @JvmField val f: RecyclerView.LayoutManager,
    @JvmField val g: GridLayoutManager.SpanSizeLookup?
) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        val itemType: Int
        if (e.b()) {
            var headerOrFooter = false
            if (e.e && e.d()) {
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
            val header = e.d()
            val footer = e.c()
            if (header && position == 0) {
                itemType = 268435729 // header
            } else {
                val actualPosition = if (header) position - 1 else position
                val itemCount = e.d.size
                itemType = if (actualPosition < itemCount) {
                    0 // normal item
                } else {
                    if (actualPosition - itemCount < if (footer) 1 else 0) 268436275 else 268436002
                }
            }
        }
        if (itemType == 268435729 && e.h) {
            // header uses a single span.
            return 1
        }
        if (itemType == 268436275 && e.i) {
            return 1
        }
        return if (e.d(itemType)) {
            // full-span.
            (f as GridLayoutManager).spanCount
        } else {
            // normal use delegate.
            g!!.getSpanSize(position)
        }
    }
}
