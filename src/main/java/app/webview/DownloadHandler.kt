package app.webview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.DownloadListener

/**
 * Hands a download the page asks for on to the system, which picks an app to fetch it.
 */
class DownloadHandler(val context: Context) : DownloadListener {
    override fun onDownloadStart(url: String, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
        // The user agent, content type, disposition and length are ignored; only the URL is handed
        // on.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
