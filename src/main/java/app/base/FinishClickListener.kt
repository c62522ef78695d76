/*
 * Click handler that finishes the given BaseActivity; BaseActivity attaches it to the toolbar back
 * icon.
 */
package app.base

import android.view.View

class FinishClickListener(private val activity: BaseActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        activity.finish()
    }
}
