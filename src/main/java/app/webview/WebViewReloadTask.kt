/*
 * Reloads the activity's web view, reaching the activity through the refresh listener that created
 * this task.
 */
package app.webview

import com.sensetime.heze.webview.WebViewActivity

class WebViewReloadTask(
    val retryListener: RefreshClickListener
) : Runnable {
    override fun run() {
        WebViewActivity.getWebView(retryListener.activity).reload()
    }
}
