/*
 * Toggles the scanner flashlight from a TextView whose label holds the state. The current text
 * decides whether the light goes on or off, then the label and top icon switch to match. Clicks on
 * views that are not TextViews do nothing.
 */
package app.scan

import android.view.View
import android.widget.TextView
import com.sensetime.heze.R
import com.sensetime.heze.scan.ScanActivity
import com.sensetime.heze.scan.ZXingView

class TorchClickListener(private val activity: ScanActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        if (view is TextView && view.text == "轻触点亮") {
            activity.findViewById<ZXingView>(R.id.zxingview).openFlashlight()
            view.text = "点击关闭"
            view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_scan_torch_up, 0 ,0)
            return
        }
        // Any label other than "轻触点亮" ends up here, so unexpected text also turns the light off.
        if (view is TextView) {
            activity.findViewById<ZXingView>(R.id.zxingview).closeFlashlight()
            view.text = "轻触点亮"
            view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_scan_torch_down, 0 ,0)
        }
    }
}
