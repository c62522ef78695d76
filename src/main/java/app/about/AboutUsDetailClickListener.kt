/*
 * Clicks open WebViewActivity from the about screen with the fixed "详情" string,
 * AboutUsActivity.serviceUrl and 0.
 */
package app.about

import android.view.View
import com.sensetime.heze.about.AboutUsActivity
import com.sensetime.heze.webview.WebViewActivity

class AboutUsDetailClickListener(private val activity: AboutUsActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        WebViewActivity.start(activity, "详情", AboutUsActivity.serviceUrl, 0)
    }
}
