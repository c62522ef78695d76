package app.util

import android.content.Context
import android.os.Build
import android.view.View
import androidx.appcompat.R

object ViewUtils {
    fun setRippleForeground(context: Context, vararg views: View) {
        val version = Build.VERSION.SDK_INT
        // Resolves the theme's selectableItemBackground to a resource id; the array is recycled
        // after use.
        val typedValue = context.obtainStyledAttributes(intArrayOf(R.attr.selectableItemBackground))
        val defaultRippleResForegroundId = typedValue.getResourceId(0, 0)
        views.forEach { v ->
            v.foreground = context.getDrawable(defaultRippleResForegroundId)
        }

        typedValue.recycle()
    }
}
