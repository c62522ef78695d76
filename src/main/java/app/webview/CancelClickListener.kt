/*
 * Dismisses the given bottom sheet dialog when its bound view is clicked, and does nothing else.
 */
package app.webview

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog

class CancelClickListener(val dialog: BottomSheetDialog) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
