/*
 * Clicks call activity.launchARBarrage, passing the same activity and null.
 */
package app.home

import android.view.View
import com.sensetime.heze.home.MainActivity

class MainActionClickListener(private val activity: MainActivity) : View.OnClickListener {

    override fun onClick(view: View?) {
        activity.launchARBarrage(activity, null)
    }
}
