/*
 * A Runnable that writes the given title into the activity's toolbar_title text view when it runs.
 */
package app.webview

import android.widget.TextView
import com.sensetime.heze.R
import com.sensetime.heze.webview.WebViewActivity

class TitleSetter(
    val activity: WebViewActivity,
    val title: String
) : Runnable {
    override fun run() {
        activity.findViewById<TextView>(R.id.toolbar_title).text = title
    }
}
