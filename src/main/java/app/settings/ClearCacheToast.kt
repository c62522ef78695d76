/*
 * Runs on the UI thread after a cache wipe, showing a short completion toast and asking the
 * settings activity to refresh its displayed cache size.
 */
package app.settings

import android.widget.Toast
import com.sensetime.heze.settings.SettingActivity

class ClearCacheToast(val task: ClearCacheCoroutine) : Runnable {
    override fun run() {
        Toast.makeText(task.activity, "缓存清理完成", Toast.LENGTH_SHORT).show()
        // Exceptions from the refresh are printed and swallowed, so the toast still shows.
        try {
            SettingActivity.callUpdateCacheSize(task.activity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
