/*
 * Adds drag-to-reorder to a BaseQuickAdapter through one lazily built ItemTouchHelper. Setting the
 * adapter registers this object as the adapter's draggable module. Setting either the adapter or
 * dragEnabled retries attachment, so the helper is created once both are set and the adapter has a
 * RecyclerView. During a drag, the callback asks the adapter which view types are fixed and
 * reports moves to it. It also turns the helper's selection and clear events into onDragStart and
 * onDragEnd calls.
 */
package app.draggable

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ItemTouchHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule

/**
 * Both setters call attachToRecyclerView, so dragEnabled and baseQuickAdapter may be set in either
 * order. With the default dragFlags of 0, no item can move even when dragEnabled is true.
 */
open class DraggableItemHelper() : DraggableModule{
    /**
     * 是否开启拖动事件
     */
    var dragEnabled = false
        set(value) { field = value; attachToRecyclerView(baseQuickAdapter?.recyclerView) }
    /**
     * 是否开启滑动事件
     */
    var swipeEnabled = false
    /**
     * 用于配置拖动的方向
     */
    var dragFlags = 0
    /**
     * 拖拽辅助类
     */
    var itemTouchHelper: ItemTouchHelper? = null
    /**
     * 设置Drag监听
     */
    var dragTouchListener: View.OnTouchListener? = null
    /**
     * 设置长按拖拽事件监听
     */
    var longPressListener: View.OnLongClickListener? = null
    /**
     * 是否开启长按拖拽拖动功能
     */
    var longPressDragEnabled = false
    /**
     * 关联的适配器
     */
    var baseQuickAdapter: BaseQuickAdapter<*, *>? = null
        set(value) { field = value; value?.draggableModule = this; attachToRecyclerView(value?.recyclerView) }

    open fun onDragStart(viewHolder: RecyclerView.ViewHolder) {
        // Subtracts headerLayoutCount from the layout position; baseQuickAdapter must be set or
        // this throws.
        val position = viewHolder.getLayoutPosition() - baseQuickAdapter!!.headerLayoutCount
        baseQuickAdapter!!.onItemDragStart(viewHolder, position)
    }

    /**
     * Called from clearView once the touch helper releases the item. For example, layout position
     * 3 under one header gives position 2.
     */
    open fun onDragEnd(viewHolder: RecyclerView.ViewHolder) {
        val position = viewHolder.getLayoutPosition() - baseQuickAdapter!!.headerLayoutCount
        baseQuickAdapter!!.onItemDragEnd(viewHolder, position)
    }



    /**
     * 返回拖动方向标志
     */
    fun getDragFlags(viewHolder: RecyclerView.ViewHolder): Int {
        // The holder is not consulted, so every non-fixed item gets the same flags.
        return dragFlags
    }


    /**
     * 是否开启拖动
     */
    open fun isItemDragEnabled(): Boolean {
        return dragEnabled
    }

    fun isSwipeEnabledAt(position: Int): Boolean {
        return swipeEnabled
    }

    /**
     * 拖动开启且适配器在RecyclerView上时，创建并关联拖拽辅助类（一次）
     */
    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        // Returns early unless dragging is on, a RecyclerView exists and no helper was built yet,
        // so repeated setter calls create at most one helper.
        if (!dragEnabled || recyclerView == null || itemTouchHelper != null) return
        itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
            // Headers and other fixed view types get 0 drag flags, and every item gets 0 swipe
            // flags.
            override fun getMovementFlags(rv: RecyclerView, holder: RecyclerView.ViewHolder) = makeMovementFlags(
                if (isItemDragEnabled() && !baseQuickAdapter!!.isFixedViewType(holder.itemViewType)) getDragFlags(holder) else 0, 0)
            override fun isLongPressDragEnabled() = longPressDragEnabled
            override fun onMove(rv: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                // Refusing a fixed-type target keeps a dragged item from being dropped onto a
                // header or other fixed row.
                if (baseQuickAdapter!!.isFixedViewType(target.itemViewType)) return false
                baseQuickAdapter!!.notifyItemMoved(source.adapterPosition, target.adapterPosition)
                return true
            }
            override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) {}
            override fun onSelectedChanged(holder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(holder, actionState)
                // The helper passes a null holder when it returns to idle, so onDragStart is only
                // called in the drag state, where a holder is present.
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) onDragStart(holder!!)
            }
            override fun clearView(rv: RecyclerView, holder: RecyclerView.ViewHolder) {
                super.clearView(rv, holder)
                onDragEnd(holder)
            }
        }).apply { attachToRecyclerView(recyclerView) }
    }



}
