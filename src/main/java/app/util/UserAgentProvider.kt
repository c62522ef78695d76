/*
 * Builds a temporary WebView only to read its default user agent, then prefixes the app name, logs
 * the result and destroys the view. Call it on the main thread.
 */
package app.util

import android.app.Activity
import android.util.Log
import android.webkit.WebView

object UserAgentProvider {
    val LOG_TAG = javaClass.getSimpleName()

    fun getUserAgent(activity: Activity): String {
        val webView = WebView(activity)
        val ua = "Demo App(Android):" + webView.settings.userAgentString
        Log.d("alex", "useragent:$ua")
        webView.destroy()

        return ua
    }
}
