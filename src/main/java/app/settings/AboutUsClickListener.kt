/*
 * Opens the about-us screen from the settings screen by starting that activity with an explicit
 * intent when the bound view is clicked.
 */
package app.settings

import android.content.Intent
import android.view.View
import com.sensetime.heze.about.AboutUsActivity
import com.sensetime.heze.settings.SettingActivity

class AboutUsClickListener(val activity: SettingActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.startActivity(Intent(activity, AboutUsActivity::class.java))
    }
}
