/*
 * Supplies a BaseQuickAdapter with a load-more row. Assigning the adapter registers this delegate,
 * the row's view comes from loadMoreView, and each bind hands loadMoreStatus to it. loadMoreView
 * must be set before the adapter asks for the row.
 */
package app.draggable

import app.loadmore.LoadMoreStatus
import app.loadmore.LoadMoreView
import android.view.ViewGroup
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

open class LoadMoreDelegate() : LoadMoreModule{
    var loadMoreStatus: LoadMoreStatus? = null
    var loadMoreView: LoadMoreView? = null
    var loadMoreEnabled = false
    // Attaching the delegate gives the adapter its load-more row.
    var baseQuickAdapter: BaseQuickAdapter<*, *>? = null
        set(value) { field = value; value?.loadMoreModule = this }
    /**
     * The first call inserts the row at position and turns load-more on; later calls only refresh
     * that row.
     */
    fun setLoadMorePosition(position: Int) {
        if (loadMoreEnabled) {
            baseQuickAdapter!!.notifyItemChanged(position)
        } else {
            baseQuickAdapter!!.notifyItemInserted(position)
            loadMoreEnabled = true
        }
    }

    override fun createLoadMoreView(parent: ViewGroup) = loadMoreView!!.createView(parent)

    override fun convertLoadMore(holder: BaseViewHolder) {
        // loadMoreStatus is passed as is, so it is null until something assigns it.
        loadMoreView!!.convert(holder, holder.layoutPosition - baseQuickAdapter!!.headerLayoutCount, loadMoreStatus)
    }

    override fun isLoadMoreEnabled(): Boolean {
        // Returns false while the adapter has no data, even when enabled.
        return loadMoreEnabled && baseQuickAdapter!!.data.isNotEmpty()
    }
}
