/*
 * Lets a click on the skip view move the splash activity to its next screen right away.
 */
package app.splash

import android.view.View
import com.sensetime.heze.splash.SplashActivity

class SplashSkipClickListener(val activity: SplashActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        SplashActivity.callNavigateNext(activity)
    }
}
