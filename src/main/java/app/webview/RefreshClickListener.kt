/*
 * Closes the bottom sheet, then schedules a page reload on the UI thread through
 * WebViewReloadTask, which reads the activity back from this listener.
 */
package app.webview

import android.view.View
import com.sensetime.heze.webview.WebViewActivity
import com.google.android.material.bottomsheet.BottomSheetDialog

class RefreshClickListener(
    val dialog: BottomSheetDialog,
    val activity: WebViewActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
        activity.runOnUiThread(WebViewReloadTask(this))
    }
}
