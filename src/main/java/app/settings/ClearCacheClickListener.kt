/*
 * Hands a click on a settings view to the settings activity's static cache-clearing entry point.
 */
package app.settings

import android.view.View
import com.sensetime.heze.settings.SettingActivity

class ClearCacheClickListener(val activity: SettingActivity) :
    View.OnClickListener {
    override fun onClick(view: View) {
        SettingActivity.callClearCache(activity)
    }
}
