/*
 * Shows a spinner progress dialog while the web view loads a page and dismisses it when loading
 * ends. The dialog lives in the shared ProgressDialogHolder, so onPageStarted and onPageFinished
 * act on the same object. It also takes over navigation: links with the tscp-deeplinking scheme
 * leave the web view through an ACTION_VIEW intent, and every other URL is loaded back into the
 * same view.
 */
package app.webview

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import com.sensetime.heze.webview.WebViewActivity
import app.common.ProgressDialogHolder

class ContextWebViewClient(val context: Context) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)
        Log.d(WebViewActivity.TAG, "onPageFinished called at:" + System.currentTimeMillis())
        Log.d(WebViewActivity.TAG, "Utility#initWebview onPageFinished:$url")
        // The safe call skips dismissal when no dialog exists yet; the try block keeps an
        // exception from dismiss from escaping the page callback.
        ProgressDialogHolder.progressDialog?.let {
            try {
                if (it.isShowing) {
                    // The dismissed dialog stays in the holder until the next onPageStarted
                    // replaces it.
                    ProgressDialogHolder.progressDialog!!.dismiss()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        Log.d(WebViewActivity.TAG, "Utility#initWebview onPageStarted")
        // Each page start puts a new dialog in the shared holder, so the one of a page that has
        // not finished is dismissed here, and onPageFinished dismisses the latest one.
        if (ProgressDialogHolder.progressDialog != null) {
            ProgressDialogHolder.progressDialog!!.dismiss()
            ProgressDialogHolder.progressDialog = null
        }
        // The dialog is built from the client's context, so that context must be able to host a
        // dialog window.
        ProgressDialogHolder.progressDialog = ProgressDialog(context)
        ProgressDialogHolder.progressDialog!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        ProgressDialogHolder.progressDialog!!.setCanceledOnTouchOutside(false)
        ProgressDialogHolder.progressDialog!!.setMessage("页面加载中, 请稍候...")
        if (!ProgressDialogHolder.progressDialog!!.isShowing) {
            ProgressDialogHolder.progressDialog!!.show()
        }
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        super.onReceivedError(view, errorCode, description, failingUrl)
    }

    /**
     * Both paths return true, so the WebView never handles a navigation on its own; this method
     * decides each one.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        val uri = Uri.parse(url)
        Log.d("urltrace", "urltrace================$uri")
        // The comparison is case-sensitive, so a scheme written in other case falls through to
        // loadUrl; a null scheme also compares unequal and falls through.
        if (uri.scheme.equals("tscp-deeplinking", ignoreCase = false)) {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(intent)
            return true
        }
        // Every other URL, whatever its scheme, is loaded into this same WebView.
        view.loadUrl(url)
        return true
    }
}
