package d.d.a.a.a

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class a_2(@JvmField val a: BaseQuickAdapter<*, *>, @JvmField val b: BaseViewHolder?) : View.OnClickListener {
    override fun onClick(v: View) {
        val layoutPosition = b!!.adapterPosition
        if (layoutPosition == RecyclerView.NO_POSITION) {
            return
        }
        val position = layoutPosition - if (a.hasHeaderLayout()) 1 else 0
        a.onItemClickListener?.onItemClick(a, v, position)
    }
}
