/*
 * Publishes the application through the companion instance, then starts Bugly crash reporting and
 * Umeng analytics with automatic page collection.
 */
package app.base

import android.app.Application
import com.tencent.bugly.Bugly
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        Bugly.init(applicationContext, "YOUR_BUGLY_APP_ID", false, null)
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "yyb_market", UMConfigure.DEVICE_TYPE_PHONE, null)
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
    }

    companion object {
        /**
         * Set only in onCreate; any read before that, such as UserPrefs building its default
         * instance, throws.
         */
        lateinit var instance: Application


    }



}
