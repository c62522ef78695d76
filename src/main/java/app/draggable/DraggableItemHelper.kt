package app.draggable

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ItemTouchHelper
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.DraggableModule

open class DraggableItemHelper() : DraggableModule{
    /**
     * 是否开启拖动事件
     */
    var dragEnabled = false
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

    open fun onDragStart(viewHolder: RecyclerView.ViewHolder) {
        // Subtracts headerLayoutCount from the layout position; baseQuickAdapter must be set or
        // this throws.
        val position = viewHolder.getLayoutPosition() - baseQuickAdapter!!.headerLayoutCount
        baseQuickAdapter!!.onItemDragStart(viewHolder, position)
    }

    open fun onDragEnd(viewHolder: RecyclerView.ViewHolder) {
        // Uses the same offset as onDragStart, so both report matching positions.
        val position = viewHolder.getLayoutPosition() - baseQuickAdapter!!.headerLayoutCount
        baseQuickAdapter!!.onItemDragEnd(viewHolder, position)
    }



    /**
     * 返回拖动方向标志
     */
    fun getDragFlags(viewHolder: RecyclerView.ViewHolder): Int {
        // The same flags apply to every holder.
        return dragFlags
    }


    /**
     * 是否开启拖动
     */
    open fun isItemDragEnabled(): Boolean {
        return dragEnabled
    }

    fun isSwipeEnabledAt(position: Int): Boolean {
        // Position is ignored; swipe is on for all rows or none.
        return swipeEnabled
    }



}
