package app.util

import android.app.Activity
import android.util.Log
import android.webkit.WebView

object UserAgentProvider {
    val LOG_TAG = javaClass.getSimpleName()

    fun getUserAgent(activity: Activity): String {
        val wv: WebView
        val ua: String
        // WebView is built only to read its default user agent; needs the UI thread.
        wv = WebView(activity)
        val webSettings = wv.getSettings()
        ua =
            "Demo App(Android):" + webSettings.getUserAgentString()
        Log.d("alex", "useragent:$ua")
        wv.destroy()

        return  ua
    }
}
