/*
 * Gives views the theme's selectableItemBackground ripple as their foreground.
 */
package app.util

import android.content.Context
import android.view.View
import androidx.appcompat.R

object ViewUtils {
    fun setRippleForeground(context: Context, vararg views: View) {
        val typedArray = context.obtainStyledAttributes(intArrayOf(R.attr.selectableItemBackground))
        val defaultRippleResForegroundId = typedArray.getResourceId(0, 0)
        // Each view gets its own drawable from a separate getDrawable call, so ripple states are
        // not shared.
        views.forEach { v ->
            v.foreground = context.getDrawable(defaultRippleResForegroundId)
        }

        typedArray.recycle()
    }
}
