package app.compat

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the screens that set their own content view and status bar, with no shared toolbar.
 */
open class AppActivity : AppCompatActivity()
