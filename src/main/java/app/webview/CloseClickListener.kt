/*
 * Finishes the web view activity on click, closing it outright instead of going through back
 * handling.
 */
package app.webview

import android.view.View
import com.sensetime.heze.webview.WebViewActivity

class CloseClickListener(val activity: WebViewActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.finish()
    }
}
