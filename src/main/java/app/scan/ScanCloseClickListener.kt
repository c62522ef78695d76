/*
 * Click handler that finishes the scan screen, returning to the screen that opened it.
 */
package app.scan

import android.view.View
import com.sensetime.heze.scan.ScanActivity

class ScanCloseClickListener(private val activity: ScanActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        activity.finish()
    }
}
