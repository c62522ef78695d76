/*
 * Checks SettingActivity's toolbar title and its three SettingItemView rows, each read as a
 * title-to-description pair, and what tapping each row does. Files of known size are written into
 * the app's cache directories before the activity is built, so the clear-cache row shows a
 * computed size. The clear test polls, because the clearing runs off the main thread and reports
 * back through toasts.
 */
package com.sensetime.heze.settings

import android.os.Environment
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import com.sensetime.common.view.SettingItemView
import com.sensetime.heze.R
import com.sensetime.heze.about.AboutUsActivity
import com.sensetime.heze.webview.WebViewActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast.getTextOfLatestToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun open() = buildActivity(SettingActivity::class.java).setup().get()

    private fun row(settings: SettingActivity, id: Int) = settings.findViewById<SettingItemView>(id).let {
        it.findViewById<TextView>(R.id.item_title_view).text.toString() to it.findViewById<TextView>(R.id.item_description_view).text.toString()
    }

    /**
     * Creates the parent folders first so nested names such as "sub/a" work, then writes that many
     * zero bytes.
     */
    private fun write(dir: File, name: String, bytes: Int) = File(dir, name).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(bytes)) }

    @Test
    fun showsTitleAndThreeRows() {
        write(app.cacheDir, "a", 1536)
        val settings = open()
        assertEquals("设置", settings.findViewById<TextView>(R.id.toolbar_title_tv).text)
        assertEquals("关于我们" to "", row(settings, R.id.about_view))
        assertNotNull(settings.findViewById<SettingItemView>(R.id.about_view).findViewById<ImageView>(R.id.item_right_icon).drawable)
        val version = app.packageManager.getPackageInfo(app.packageName, 0).versionName
        assertEquals("检查更新" to "V$version", row(settings, R.id.update_view))
        // 1536 / 1024 = 1.5, shown with two decimals as 1.50KB.
        assertEquals("清除缓存" to "1.50KB", row(settings, R.id.clear_view))
    }

    @Test
    fun versionRowSaysLatest() {
        open().findViewById<SettingItemView>(R.id.update_view).performClick()
        assertEquals("已是最新版本", getTextOfLatestToast())
    }

    @Test
    fun clearCacheEmptiesBothCachesOffTheMainThread() {
        // Marks external storage as mounted so externalCacheDir is available for the second file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val files = listOf(write(app.cacheDir, "sub/a", 2048), write(app.externalCacheDir!!, "b", 100))
        val settings = open()
        // 2048 bytes inside plus 100 outside make 2148; 2148 / 1024 ≈ 2.098, which rounds to
        // 2.10KB.
        assertEquals("2.10KB", row(settings, R.id.clear_view).second)
        settings.findViewById<SettingItemView>(R.id.clear_view).performClick()
        // Run off the main thread, the task (1 s sleep) has not reported yet.
        assertEquals("正在清理缓存，请稍候...", getTextOfLatestToast())
        // Polls for up to 10 seconds, idling the main looper each pass so the completion toast and
        // row update posted by the worker get to run.
        val deadline = System.currentTimeMillis() + 10_000
        while (getTextOfLatestToast() != "缓存清理完成" && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("缓存清理完成", getTextOfLatestToast())
        // The emptied size is shown as "0 KB", with a space, unlike the computed sizes.
        assertEquals("0 KB", row(settings, R.id.clear_view).second)
        assertTrue(files.none { it.exists() })
    }

    @Test
    fun aboutRowOpensAboutWhoseRowsOpenThePages() {
        val settings = open()
        settings.findViewById<SettingItemView>(R.id.about_view).performClick()
        val intent = shadowOf(settings).nextStartedActivity
        assertEquals(AboutUsActivity::class.java.name, intent.component!!.className)
        val about = buildActivity(AboutUsActivity::class.java, intent).setup().get()
        // Each About row is paired with the URL constant it must open; every started intent must
        // name WebViewActivity with that title and URL.
        for ((id, url) in listOf(R.id.tv_service to AboutUsActivity.serviceUrl, R.id.tv_privacy to AboutUsActivity.privacyUrl)) {
            about.findViewById<TextView>(id).performClick()
            val page = shadowOf(about).nextStartedActivity
            assertEquals(listOf(WebViewActivity::class.java.name, "详情", url), listOf(page.component!!.className, page.getStringExtra("title"), page.getStringExtra("url")))
        }
    }
}
