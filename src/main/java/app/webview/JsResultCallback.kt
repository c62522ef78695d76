/*
 * Takes the value a page script returns and performs the web view activity's back press unless
 * that value equals "deny" with its quotes.
 */
package app.webview

import android.text.TextUtils
import android.util.Log
import android.webkit.ValueCallback
import com.sensetime.heze.webview.WebViewActivity

class JsResultCallback<T>(val activity: WebViewActivity) : ValueCallback<T> {
    override fun onReceiveValue(t: T) {
        val data = t as String?
        if (!TextUtils.equals(data, "\"deny\"")) {
            WebViewActivity.dispatchBackPress(activity)
        }
        Log.d("jsback", "onBackPressed event value:$data")
    }
}
