/*
 * Runs the cache wipe on whatever thread calls invoke, then sleeps a second, re-measures the cache
 * and hands a ClearCacheToast to runOnUiThread.
 */
package app.settings

import android.os.Environment
import com.sensetime.heze.settings.SettingActivity
import app.util.CacheSizeUtils

// Clears the internal and external cache dirs, then reports on the UI thread.
class ClearCacheCoroutine(val activity: SettingActivity) {
    operator fun invoke() {
        CacheSizeUtils.deleteFolder(activity.cacheDir)
        // The external cache is deleted only while shared storage is mounted, since
        // externalCacheDir can be unavailable otherwise.
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            CacheSizeUtils.deleteFolder(activity.externalCacheDir)
        }
        // Blocks the calling thread for one second before the size is measured again.
        Thread.sleep(1000)
        val totalCacheSize = CacheSizeUtils.getTotalCacheSize(activity)
        // The test is on the formatted text, so it passes whenever the returned string holds the
        // character 0 anywhere.
        if (totalCacheSize.contains("0")) {
            activity.runOnUiThread(ClearCacheToast(this))
        }
    }
}
