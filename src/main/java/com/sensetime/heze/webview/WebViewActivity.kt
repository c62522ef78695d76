/*
 * Hosts a WebView page opened with title, style and url extras, and exposes itself to page scripts
 * as H5Bride. start builds the launching intent, and onCreate reads the extras and styles the
 * toolbar from style. onCreate then configures the WebView through configureWebView, loads the url
 * and registers the script interface. Back presses go to the WebView's history first and otherwise
 * become a script event for the page. The companion helpers reach the private webView, finish and
 * the more-dialog from outside the class, and the lifecycle callbacks are forwarded to the
 * WebView.
 */
package com.sensetime.heze.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.base.BaseActivity
import app.util.UserAgentProvider
import app.util.ViewUtils
import app.webview.BackClickListener
import app.webview.CancelClickListener
import app.webview.CloseClickListener
import app.webview.ContextWebViewClient
import app.webview.DownloadHandler
import app.webview.JsResultCallback
import app.webview.MoreClickListener
import app.webview.RefreshClickListener
import app.webview.TitleSetter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.gyf.immersionbar.ImmersionBar
import com.sensetime.heze.R
import com.sensetime.heze.ar.UnityActivity

/*
* H5 调用方式
* 1、sdk 接口
* window.H5Bride.showARAttractions(code)
*
* */
@SuppressLint("SetJavaScriptEnabled")
class WebViewActivity : BaseActivity() {

    /**
     * Assigned in onCreate; any access before that throws UninitializedPropertyAccessException.
     */
    private lateinit var webView: WebView

    private var url = ""
    /**
     * 0 gives a white toolbar with close, divider and more hidden; 1 gives the gradient
     * background; any other value keeps the layout's defaults.
     */
    private var style = 0

    @SuppressLint("InflateParams")
    private fun showMoreDialog() {
        // A bottom sheet with cancel and refresh entries; both click listeners receive the dialog
        // itself.
        val moreDialog = BottomSheetDialog(this).apply {
            setCancelable(true)
        }
        val dialogView = moreDialog.layoutInflater.inflate(R.layout.layout_webview_more, null)
        ViewUtils.setRippleForeground(this, dialogView.findViewById<TextView>(R.id.tv_cancel), dialogView.findViewById<TextView>(R.id.tv_refresh))
        dialogView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(CancelClickListener(moreDialog))
        dialogView.findViewById<TextView>(R.id.tv_refresh).setOnClickListener(RefreshClickListener(moreDialog, this))
        moreDialog.setContentView(dialogView)
        moreDialog.show()
    }

    override fun onBackPressed() {
        Log.d("wvdebug", "onBackPressed event cangoback:" + webView.canGoBack())
        // super.onBackPressed is never called here, so the activity stays open unless the page or
        // another path finishes it.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            // let the page handle the back press
            webView.evaluateJavascript("javascript:event(\"press\", \"back\")", JsResultCallback(this))
        }
    }

    override fun getLayoutId() = R.layout.layout_webview
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(intent.getStringExtra("title"))
        style = intent.getIntExtra("style", 0)
        // The style-0 branch also recolours the title and swaps the back icon to the gray arrow.
        when (style) {
            1 -> {
                findViewById<Toolbar>(R.id.toolbar).setBackgroundResource(R.drawable.shape_gradient2)
            }
            0 -> {
                findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(
                    resources.getColor(
                        android.R.color.white
                    )
                )
                findViewById<ImageView>(R.id.btn_close).visibility = View.INVISIBLE
                findViewById<View>(R.id.line).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.iv_more).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.toolbar_title).setTextColor(resources.getColor(R.color.colorPrimary))
                findViewById<ImageView>(R.id.iv_back).setImageResource(R.drawable.icon_back_gray_arrow)
            }
        }
        val title = intent.getStringExtra("title")
        findViewById<TextView>(R.id.toolbar_title).text = title
        setToolbarVisible(false)
        ImmersionBar.with(this).apply {
            statusBarColor(android.R.color.white)
            statusBarDarkFont(true, 0.2f)
            statusBarAlpha(0f)
            init()
        }
        findViewById<ImageView>(R.id.btn_close).setOnClickListener(CloseClickListener(this))
        webView = findViewById<WebView>(R.id.webView)
        // Both extras default to true; start never sets them.
        configureWebView(
            this,
            webView,
            intent.getBooleanExtra("use_chrome", true),
            intent.getBooleanExtra("key_dom_storage_enabled", true)
        )
        val settings = webView.settings
        settings.userAgentString = UserAgentProvider.getUserAgent(this)
        // A missing extra falls back to an empty string, which is still passed to loadUrl.
        url = intent.getStringExtra("url") ?: ""
        Log.d("wvdebug", "url:$url")

        findViewById<View>(R.id.vBack).setOnClickListener(BackClickListener(this))
        findViewById<ImageView>(R.id.iv_more).setOnClickListener(MoreClickListener(this))
        webView.loadUrl(url)
        // Makes the @JavascriptInterface methods below callable from page scripts as
        // window.H5Bride, as in the usage note above the class.
        webView.addJavascriptInterface(this, "H5Bride")
    }

    override fun onDestroy() {
        // The WebView is destroyed before the activity's own teardown.
        webView.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    companion object {

        const val TAG = "WebViewActivity"

        /**
         * These helpers give code outside the class access to the private webView, finish and
         * showMoreDialog.
         */
        @JvmStatic
        fun getWebView(activity: WebViewActivity): WebView = activity.webView

        /** The activity's own back: closes the page. */
        @JvmStatic
        fun dispatchBackPress(activity: WebViewActivity) = activity.finish()

        @JvmStatic
        fun showMoreDialogFrom(activity: WebViewActivity) = activity.showMoreDialog()

        @JvmStatic
        fun start(activity: Activity, title: String, url: String, style: Int) {
            // A null or empty url returns without starting anything.
            if (TextUtils.isEmpty(url)) {
                return
            }
            val intent = Intent().apply {
                putExtra("title", title)
                putExtra("style", style)
                putExtra("url", url)
                setClass(activity, WebViewActivity::class.java)
            }
            activity.startActivity(intent)
        }

        @JvmStatic
        fun configureWebView(
            context: Context,
            webView: WebView,
            useChrome: Boolean, domStorageEnabled: Boolean
        ) {
            val webSettings = webView.settings
            // JavaScript is always enabled; DOM storage follows the caller's flag.
            webSettings.javaScriptEnabled = true
            webSettings.setSupportZoom(true)
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)
            webSettings.domStorageEnabled = domStorageEnabled
            webSettings.allowFileAccess = true
            webSettings.pluginState = WebSettings.PluginState.ON
            webSettings.useWideViewPort = true
            webSettings.mediaPlaybackRequiresUserGesture = false
            webView.requestFocus()
            webSettings.loadWithOverviewMode = true
            // The file-URL access flags only exist from this API level. The WebChromeClient is
            // assigned inside the same branch, so older devices get none.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webSettings.allowUniversalAccessFromFileURLs = false
                webSettings.allowFileAccessFromFileURLs = false
                webView.webChromeClient = WebChromeClient()
            }
            // The same context backs both the page client and the download handler.
            webView.webViewClient = ContextWebViewClient(context)
            webView.setDownloadListener(DownloadHandler(context))
        }
    }

    @JavascriptInterface
    fun setWebTitle(title: String) {
        // Page scripts call this on the WebView's background thread, so the title change is posted
        // to the UI thread through runOnUiThread.
        Log.i(TAG, "调用了$title")
        runOnUiThread(TitleSetter(this, title))
    }

    @JavascriptInterface
    fun showARAttractions(code: String) {
        println("dbg=======showARAttractions============$code")
        // Reached from page scripts on that same background thread; code is passed unchanged to
        // UnityActivity.jumpToARBarrage.
        UnityActivity.jumpToARBarrage(this@WebViewActivity, code)
    }

}
