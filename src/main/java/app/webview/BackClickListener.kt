/*
 * Routes a click to the web view activity's onBackPressed, so its own back handling applies.
 */
package app.webview

import android.view.View
import com.sensetime.heze.webview.WebViewActivity

class BackClickListener(val activity: WebViewActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.onBackPressed()
    }
}
