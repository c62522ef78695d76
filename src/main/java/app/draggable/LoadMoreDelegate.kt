package app.draggable

import app.loadmore.LoadMoreStatus
import app.loadmore.LoadMoreView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import recycler.adapter.base.LoadMoreModule

open class LoadMoreDelegate() : LoadMoreModule{
    var loadMoreStatus: LoadMoreStatus? = null
    var loadMoreView: LoadMoreView? = null
    var loadMoreEnabled = false
    fun setLoadMorePosition(position: Int) {
        // The first call inserts the footer row and sets the flag; later calls only refresh it.
        if (loadMoreEnabled) {
            notifyItemChanged(position)
        } else {
            notifyItemInserted(position)
            loadMoreEnabled = true
        }
    }

    fun convertLoadMore(holder: BaseViewHolder) {
        loadMoreView!!.convert(holder, holder.layoutPosition - heaFooterLayoutCount, loadMoreStatus)
    }

    fun isLoadMoreEnabled(): Boolean {
        // Returns false while mHasData is false, even when enabled.
        return loadMoreEnabled && mHasData
    }
}
