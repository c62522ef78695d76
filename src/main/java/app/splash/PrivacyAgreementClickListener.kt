/*
 * A no-underline clickable span in the privacy confirmation text that, when tapped, opens
 * AboutUsActivity.serviceUrl in the in-app web view screen titled 详情, passing 0 last.
 */
package app.splash

import android.content.Context
import android.view.View
import com.sensetime.heze.about.AboutUsActivity
import com.sensetime.heze.splash.PrivacyConfirmActivity
import com.sensetime.heze.webview.WebViewActivity

class PrivacyAgreementClickListener(
    val activity: PrivacyConfirmActivity,
    ctx: Context
) : PrivacyConfirmActivity.NoUnderlineClickableSpan(ctx) {

    override fun onClick(widget: View) {
        WebViewActivity.start(activity, "详情", AboutUsActivity.serviceUrl, 0)
    }
}
