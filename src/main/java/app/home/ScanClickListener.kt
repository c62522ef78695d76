/*
 * Clicks start ScanActivity with an explicit Intent; the home activity is not finished, so it
 * stays on the back stack.
 */
package app.home

import android.content.Intent
import android.view.View
import com.sensetime.heze.home.MainActivity
import com.sensetime.heze.scan.ScanActivity

class ScanClickListener(private val activity: MainActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        activity.startActivity(Intent(activity, ScanActivity::class.java))
    }
}
