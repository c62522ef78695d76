/*
 * Tests WebViewActivity as opened through its static start() from a plain host activity, whose
 * started intent is built into the page. Coverage includes the WebView settings, user agent and
 * client, and the toolbar chosen by the style argument. It also covers back handling, which walks
 * history before asking the page through JavaScript, plus the more-menu sheet and the JavaScript
 * bridge. Finally, it checks how the client handles deep links, in-page links, progress dialogs
 * and downloads.
 */
package com.sensetime.heze.webview

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sensetime.heze.R
import com.sensetime.heze.ar.UnityActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProgressDialog

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val url = "http://localhost:8313/voice-h5/?code=1001"

    /**
     * style goes straight to start(); the tests use 0 for the white toolbar with close, line and
     * more hidden, and 1 for the menu case.
     */
    private fun open(style: Int): WebViewActivity {
        WebViewActivity.start(host, "牡丹园", url, style)
        return Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    /**
     * Sends a down and an up event, since Activity acts on back at key up after a tracked key
     * down.
     */
    private fun systemBack(page: Activity) {
        page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    private fun web(page: WebViewActivity) = page.findViewById<WebView>(R.id.webView)

    @Test
    fun startLoadsTheUrlWithTheAppSettingsAndWhiteToolbar() {
        val page = open(0)
        val webView = web(page)
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        with(webView.settings) {
            assertTrue(javaScriptEnabled && domStorageEnabled && useWideViewPort && loadWithOverviewMode && allowFileAccess)
            assertFalse(mediaPlaybackRequiresUserGesture || allowFileAccessFromFileURLs || allowUniversalAccessFromFileURLs)
        }
        // The expected agent is a fresh WebView's default string with the app prefix, so the check
        // holds whatever default Robolectric supplies.
        assertEquals("Demo App(Android):" + WebView(page).settings.userAgentString, webView.settings.userAgentString)
        assertTrue(shadowOf(webView).webViewClient is app.webview.ContextWebViewClient)
        assertEquals("牡丹园", page.findViewById<TextView>(R.id.toolbar_title).text.toString())
        assertEquals(android.graphics.Color.WHITE, (page.findViewById<Toolbar>(R.id.toolbar).background as ColorDrawable).color)
        for (id in listOf(R.id.btn_close, R.id.line, R.id.iv_more)) assertEquals(View.INVISIBLE, page.findViewById<View>(id).visibility)
        // Starting with an empty URL must launch nothing.
        WebViewActivity.start(host, "空", "", 0)
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun backGoesBackInHistoryElseAsksThePage() {
        val page = open(0)
        val webView = shadowOf(web(page))
        // Builds history by hand: first the start URL, then the page the client loaded, so the
        // shadow has one step to go back.
        webView.pushEntryToHistory(url)
        webView.webViewClient.shouldOverrideUrlLoading(web(page), "http://localhost:8313/next")
        webView.pushEntryToHistory(webView.lastLoadedUrl)
        systemBack(page)
        assertEquals(1, webView.goBackInvocations)
        assertEquals(url, web(page).url)
        // With history back at its first entry, the vBack view must not call goBack again; it asks
        // the page through evaluateJavascript instead.
        page.findViewById<View>(R.id.vBack).performClick()
        assertEquals(1, webView.goBackInvocations)
        assertEquals("javascript:event(\"press\", \"back\")", webView.lastEvaluatedJavascript)
        // The script's result arrives as a JSON value, hence the quotes. "deny" keeps the page
        // open, while "null" on the next back lets it finish.
        webView.lastEvaluatedJavascriptCallback.onReceiveValue("\"deny\"")
        assertFalse(page.isFinishing)
        systemBack(page)
        webView.lastEvaluatedJavascriptCallback.onReceiveValue("null")
        assertTrue(page.isFinishing)
    }

    @Test
    fun moreSheetRefreshesOrCancelsAndCloseFinishes() {
        val page = open(1)
        page.findViewById<View>(R.id.iv_more).performClick()
        var sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        sheet.findViewById<View>(R.id.tv_refresh)!!.performClick()
        // Idles the main looper before checking that refresh closed the sheet and reloaded once.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(sheet.isShowing)
        assertEquals(1, shadowOf(web(page)).reloadInvocations)
        page.findViewById<View>(R.id.iv_more).performClick()
        sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertTrue(sheet.isShowing)
        sheet.findViewById<View>(R.id.tv_cancel)!!.performClick()
        assertFalse(sheet.isShowing)
        // Cancel closes the sheet without another reload, so the count stays at 1.
        assertEquals(1, shadowOf(web(page)).reloadInvocations)
        page.findViewById<View>(R.id.btn_close).performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun bridgeSetsTitleAndEntersAr() {
        val page = open(0)
        // The object registered under "H5Bride" is the activity itself, so its bridge methods can
        // be called directly, as the page's script would.
        val bridge = shadowOf(web(page)).getJavascriptInterface("H5Bride") as WebViewActivity
        bridge.setWebTitle("水浒好汉城")
        // The title is read after idling, because the update is expected to reach the view through
        // the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("水浒好汉城", page.findViewById<TextView>(R.id.toolbar_title).text.toString())
        // The brand is set before the AR call so the device check lets UnityActivity start; the
        // code passed in becomes the SceneType extra.
        ShadowBuild.setBrand("google")
        bridge.showARAttractions("1002")
        val ar = shadowOf(page).nextStartedActivity
        assertEquals(UnityActivity::class.java.name, ar.component!!.className)
        assertEquals("1002", ar.getStringExtra("SceneType"))
    }

    @Test
    fun linksDeepLinkOrLoadInPageWithProgressAndDownloadsGoToTheSystem() {
        val page = open(0)
        val webView = web(page)
        val client = shadowOf(webView).webViewClient
        // A custom-scheme URL must become an ACTION_VIEW intent for that URI, while an http URL is
        // loaded in the same WebView and starts nothing.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tscp-deeplinking://open?id=3"))
        val deepLink = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, deepLink.action)
        assertEquals(Uri.parse("tscp-deeplinking://open?id=3"), deepLink.data)
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://localhost:8313/next"))
        assertEquals("http://localhost:8313/next", shadowOf(webView).lastLoadedUrl)
        assertNull(shadowOf(page).nextStartedActivity)

        client.onPageStarted(webView, "http://localhost:8313/next", null)
        val progress = ShadowProgressDialog.getLatestDialog() as ProgressDialog
        assertTrue(progress.isShowing)
        assertEquals("页面加载中, 请稍候...", shadowOf(progress).message.toString())
        // A second onPageStarted before a finish, as on a redirect, must dismiss the first
        // progress dialog and show a new one, which onPageFinished then closes.
        client.onPageStarted(webView, "http://localhost:8313/redirected", null)
        assertFalse(progress.isShowing)
        val redirected = ShadowProgressDialog.getLatestDialog() as ProgressDialog
        client.onPageFinished(webView, "http://localhost:8313/redirected")
        assertFalse(redirected.isShowing)

        // The download listener must hand the URL to another activity as the intent data rather
        // than download it in the page.
        shadowOf(webView).downloadListener.onDownloadStart("http://localhost:8313/a.apk", "ua", "", "application/octet-stream", 10)
        assertEquals(Uri.parse("http://localhost:8313/a.apk"), shadowOf(page).nextStartedActivity.data)
    }
}
