/*
 * Binds each Spot to the detailed row layout. The row shows the name, the description and a
 * background image; a res of 0 falls back to no_spot_bg.
 */
package app.home.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sensetime.heze.R
import com.sensetime.heze.home.model.Spot

class SpotDetailProvider : BaseQuickAdapter<Spot, BaseViewHolder>(R.layout.item_spot_detail, null) {

    override fun convert(holder: BaseViewHolder, item: Spot) {

        // setGone with false makes these views visible again, clearing any hidden state left on a
        // recycled holder.
        holder.setGone(R.id.spot_bg_iv, false)
        holder.setGone(R.id.spot_name_tv, false)
        holder.setGone(R.id.spot_info_tv, false)

        holder.setText(R.id.spot_name_tv, item.name)
        holder.setText(R.id.spot_info_tv, item.description)
        val bgView = holder.getView<ImageView>(R.id.spot_bg_iv)

        if (item.res != 0) {
            bgView.setImageResource(item.res!!)
        }else {
            bgView.setImageResource(R.drawable.no_spot_bg)
        }
    }
}
