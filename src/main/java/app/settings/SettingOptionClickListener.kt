/*
 * Answers a click on a settings option by having the settings activity show its
 * already-latest-version notice, passing 1.
 */
package app.settings

import android.view.View
import com.sensetime.heze.settings.SettingActivity

class SettingOptionClickListener(val activity: SettingActivity) :
    View.OnClickListener {
    override fun onClick(view: View) {
        activity.showAlreadyLatestVersion(1)
    }
}
