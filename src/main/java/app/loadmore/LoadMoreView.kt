/*
 * Contract for the load-more row: LoadMoreDelegate calls createView to build it and convert to
 * bind it with a position and status.
 */
package app.loadmore

import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.viewholder.BaseViewHolder

abstract class LoadMoreView {
    abstract fun createView(parent: ViewGroup?): View
    abstract fun convert(holder: BaseViewHolder?, position: Int, loadMoreStatus: LoadMoreStatus?)
}
