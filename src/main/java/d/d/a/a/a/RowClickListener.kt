/*
 * Forwards a BaseQuickAdapter row click to the adapter's item-click listener, converting the
 * holder's adapter position into an item index.
 */
package d.d.a.a.a

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class RowClickListener(@JvmField val adapter: BaseQuickAdapter<*, *>, @JvmField val holder: BaseViewHolder?) : View.OnClickListener {
    override fun onClick(v: View) {
        val layoutPosition = holder!!.adapterPosition
        if (layoutPosition == RecyclerView.NO_POSITION) {
            return
        }
        // A header occupies position 0, so with a header, adapter position 3 reports item 2.
        val position = layoutPosition - if (adapter.hasHeaderLayout()) 1 else 0
        adapter.onItemClickListener?.onItemClick(adapter, v, position)
    }
}
