/*
 * Drives the splash-screen ad countdown: each tick writes the skip label with the counter value,
 * and finishing resets the label, enables it and moves to the next screen.
 */
package app.splash

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.widget.TextView
import com.sensetime.heze.R
import com.sensetime.heze.splash.SplashActivity
import kotlin.jvm.internal.Ref

class AdCountdownTimer(
    val activity: SplashActivity,
    val counter: Ref.IntRef,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {
    @SuppressLint("SetTextI18n")
    override fun onFinish() {
        activity.findViewById<TextView>(R.id.ad_countdown).text = "跳过"
        activity.findViewById<TextView>(R.id.ad_countdown).isEnabled = true
        SplashActivity.callNavigateNext(activity)
    }

    @SuppressLint("SetTextI18n")
    override fun onTick(millisUntilFinished: Long) {
        // The decrement is postfix, so the label shows the value before it drops; a counter
        // starting at 5 shows 5, then 4, and so on.
        activity.findViewById<TextView>(R.id.ad_countdown).text = "跳过 " + counter.element--
    }
}
