package app.startup

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

object AppInitializer {
    /**
     * Makes the status bar translucent over the activity, at the given alpha; a title bar view,
     * when given, is padded below the status bar.
     */
    @JvmStatic
    fun init(activity: Activity, alpha: Int, titleBar: View?) {
        // The alpha is passed to statusBarAlpha as a float; nothing takes effect until init()
        // below.
        val bar = ImmersionBar.with(activity).transparentStatusBar().statusBarAlpha(alpha.toFloat())
        if (titleBar != null) {
            bar.titleBar(titleBar)
        }
        bar.init()
    }
}
