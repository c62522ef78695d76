/*
 * Clicks start SettingActivity with an explicit Intent; the home activity is not finished, so it
 * stays on the back stack.
 */
package app.home

import android.content.Intent
import android.view.View
import com.sensetime.heze.home.MainActivity
import com.sensetime.heze.settings.SettingActivity

class SettingsClickListener(private val activity: MainActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        activity.startActivity(Intent(activity, SettingActivity::class.java))
    }
}
