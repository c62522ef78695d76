/*
 * Opens WebViewActivity with title, style and url extras and clicks its more button. It then
 * checks that the dialog this opens gives both its cancel and refresh rows a non-null foreground.
 */
package app.util

import android.content.Intent
import android.view.View
import com.sensetime.heze.R
import com.sensetime.heze.webview.WebViewActivity
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ViewUtilsTest {

    @Test
    fun moreDialogRowsGetTheRippleForeground() {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra("title", "t").putExtra("style", 1).putExtra("url", "http://127.0.0.1/")
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        page.findViewById<View>(R.id.iv_more).performClick()
        // The most recent dialog shown, which must be the one the click just opened.
        val dialog = ShadowDialog.getLatestDialog()
        for (id in listOf(R.id.tv_cancel, R.id.tv_refresh)) {
            assertNotNull(dialog.findViewById<View>(id).foreground)
        }
    }
}
