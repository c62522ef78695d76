package app.common

import android.app.ProgressDialog

/**
 * The page-loading dialog that ContextWebViewClient shows on page start and dismisses on page end.
 */
object ProgressDialogHolder {
    /**
     * Null until a dialog is set, so each use must check for null first.
     */
    var progressDialog: ProgressDialog? = null
}
