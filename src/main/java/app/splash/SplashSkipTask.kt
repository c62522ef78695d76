/*
 * A Runnable that, when run, sends the splash activity on to its next screen.
 */
package app.splash

import com.sensetime.heze.splash.SplashActivity

class SplashSkipTask(val activity: SplashActivity) : Runnable {
    override fun run() {
        SplashActivity.callNavigateNext(activity)
    }
}
