package app.webview

import android.view.View
import com.sensetime.heze.webview.WebViewActivity
import d.e.b.a.e.k

class RefreshClickListener(
    val dialog: k,
    val activity: WebViewActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Dismisses the dialog first, then posts the reload to the UI thread.
        dialog.dismiss()
        activity.runOnUiThread(WebViewReloadTask(this))
    }
}
