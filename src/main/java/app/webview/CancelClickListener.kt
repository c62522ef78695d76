package app.webview

import android.view.View
import d.e.b.a.e.k

class CancelClickListener(val dialog: k) : View.OnClickListener {
    override fun onClick(view: View) {
        // Only closes the dialog; nothing is reloaded or retried.
        dialog.dismiss()
    }
}
