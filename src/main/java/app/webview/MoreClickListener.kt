/*
 * Opens the web view activity's more-options dialog through its static helper when clicked.
 */
package app.webview

import android.view.View
import com.sensetime.heze.webview.WebViewActivity

class MoreClickListener(val activity: WebViewActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        WebViewActivity.showMoreDialogFrom(activity)
    }
}
