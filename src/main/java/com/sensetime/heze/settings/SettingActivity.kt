/*
 * Settings screen with three SettingItemView rows: about, app version and cache size, each wired
 * to its own click listener. The companion functions expose the private clearCache and
 * updateCacheSize to code outside the class that holds the activity. clearCache shows a toast and
 * then runs ClearCacheCoroutine in GlobalScope. updateCacheSize reads the cache size again and
 * writes it into the cache row's description text.
 */
package com.sensetime.heze.settings

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import com.sensetime.common.view.SettingItemView
import com.sensetime.heze.R
import app.base.BaseActivity
import app.settings.AboutUsClickListener
import app.settings.ClearCacheClickListener
import app.settings.ClearCacheCoroutine
import app.settings.SettingOptionClickListener
import app.util.CacheSizeUtils
import app.common.util.AppUtils
import app.common.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SettingActivity : BaseActivity() {

    companion object {
        /**
         * Lets outside code start cache clearing while clearCache itself stays private.
         */
        fun callClearCache(activity: SettingActivity) = activity.clearCache()

        /**
         * Lets outside code refresh the cache size shown, for example after clearing finishes.
         */
        fun callUpdateCacheSize(activity: SettingActivity) = activity.updateCacheSize()
    }

    override fun getLayoutId(): Int = R.layout.activity_setting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 配置并初始化StatusBarHelper
        val statusBarHelper = ImmersionBar.with(this).apply {
            statusBarColor(android.R.color.white)
            statusBarDarkFont(true, 0.2f)
            statusBarAlpha(0.0f) // 设置透明度
        }
        statusBarHelper.init()
        setToolbarTitle("设置")
        findViewById<SettingItemView>(R.id.about_view).bindItem(
            0, 2131755121,
            "", R.mipmap.ic_arrow_right
        )
        findViewById<SettingItemView>(R.id.update_view).bindItem(
            0, 2131755124,
            "V${AppUtils.getVersionName()}", 0
        )
        findViewById<SettingItemView>(R.id.clear_view).bindItem(
            0, 2131755125,
            CacheSizeUtils.getTotalCacheSize(this), 0
        )

        findViewById<SettingItemView>(R.id.about_view).setOnClickListener(AboutUsClickListener(this))
        findViewById<SettingItemView>(R.id.update_view)
            .setOnClickListener(SettingOptionClickListener(this))
        findViewById<SettingItemView>(R.id.clear_view).setOnClickListener(ClearCacheClickListener(this))
    }

    fun showAlreadyLatestVersion(versionCode: Int) {
        Toast.makeText(this, "已是最新版本", Toast.LENGTH_SHORT).show()
    }

    private fun clearCache() {
        ToastUtils.show("正在清理缓存，请稍候...")

        // The coroutine runs in GlobalScope, so it is not cancelled when this activity is
        // destroyed.
        GlobalScope.launch { ClearCacheCoroutine(this@SettingActivity)() }
    }

    private fun updateCacheSize() {
        // Writes only the row's inner description TextView and does not rebind the whole row.
        findViewById<SettingItemView>(R.id.clear_view).findViewById<TextView>(R.id.item_description_view).text =
            CacheSizeUtils.getTotalCacheSize(this)
    }
}
