/*
 * Shows the given text as a short toast through the application instance's context.
 */
package app.common.util

import android.widget.Toast
import app.base.BaseApplication

object ToastUtils {
    @JvmStatic
    fun show(message: String) {
        Toast.makeText(BaseApplication.instance, message, Toast.LENGTH_SHORT).show()
    }
}
