/*
 * Clicks open WebViewActivity the same way as the detail listener, but load
 * AboutUsActivity.privacyUrl instead of serviceUrl.
 */
package app.about

import android.view.View
import com.sensetime.heze.about.AboutUsActivity
import com.sensetime.heze.webview.WebViewActivity

class AboutUsHelpClickListener(private val activity: AboutUsActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        WebViewActivity.start(activity, "详情", AboutUsActivity.privacyUrl, 0)
    }
}
