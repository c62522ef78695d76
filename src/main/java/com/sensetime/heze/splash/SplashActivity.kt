/*
 * Launch screen that decides where the app goes next. On first use it hides the ad views and posts
 * SplashFinishTask after 500 ms. Otherwise it fades in the logo over 2 s and starts a 3 s
 * AdCountdownTimer that ticks every second. navigateNext, which outside code reaches through
 * callNavigateNext, sends first-time users to PrivacyConfirmActivity for a result. Everyone else
 * goes to the guide or main screen. onActivityResult stores the consent and continues, or ends the
 * process if the user refuses.
 */
package com.sensetime.heze.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.sensetime.heze.R
import com.sensetime.heze.home.MainActivity
import app.lifecycle.activity.LifecycleActivity
import app.prefs.UserPrefs
import app.splash.AdCountdownTimer
import app.splash.SplashSkipTask
import app.startup.AppInitializer
import kotlin.jvm.internal.Ref

class SplashActivity : LifecycleActivity() {
    
    companion object {
        /**
         * Used both to launch the consent screen and to recognise its result.
         */
        private const val PRIVACY_REQUEST_CODE = 202

        fun callNavigateNext(activity: SplashActivity) = activity.navigateNext()
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        AppInitializer.init(this, 0, null)
        
        // 检查是否是首次使用
        if (UserPrefs.getInstance().isFirstUse) {
            findViewById<TextView>(R.id.ad_countdown).visibility = View.GONE
            findViewById<FrameLayout>(R.id.splash_ad_container).visibility = View.GONE

            Handler().postDelayed(app.splash.SplashFinishTask(this), 500)
        } else {
            val alphaAnimation = AlphaAnimation(0.0f, 1.0f)
            alphaAnimation.duration = 2000
            alphaAnimation.interpolator = AccelerateInterpolator()
            findViewById<RelativeLayout>(R.id.logo_container).startAnimation(alphaAnimation)
            findViewById<TextView>(R.id.ad_countdown).visibility = View.GONE

            // 3 秒倒计时，每秒回调一次
            val seconds = Ref.IntRef()
            // The shared counter starts at 3, matching a 3000 ms timer with a 1000 ms interval,
            // which gives about three ticks.
            seconds.element = 3
            AdCountdownTimer(this, seconds, 3000, 1000).start()


        }
        // Attached on both paths, even when the countdown view is hidden.
        findViewById<TextView>(R.id.ad_countdown).setOnClickListener(
            app.splash.SplashSkipClickListener(
                this
            )
        )
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            PRIVACY_REQUEST_CODE ->
                if (resultCode == RESULT_OK) {
                    // Clearing the flag first means a later navigateNext skips the consent screen
                    // and the next onStop finishes this activity.
                    UserPrefs.getInstance().isFirstUse = false
                    Handler().postDelayed(SplashSkipTask(this), 1000)
                } else if (requestCode == PRIVACY_REQUEST_CODE) {
                    // 用户拒绝同意，退出应用
                    finish()
                    // Reached for any non-OK result, including RESULT_CANCELED from the exit
                    // button; the whole process ends after finish.
                    System.exit(0)
                }
            else -> if (resultCode != RESULT_OK) return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun navigateNext() {
        // On first use the consent screen comes first; its result moves on from onActivityResult.
        if (UserPrefs.getInstance().isFirstUse) {
            startActivityForResult(Intent(this, PrivacyConfirmActivity::class.java), PRIVACY_REQUEST_CODE)
            return
        }
        // 检查是否需要显示引导页
        if (!UserPrefs.getInstance().guidePage) {
            startActivity(Intent(this, GuidesActivity::class.java))
        } else {
            startActivity(Intent(this, MainActivity::class.java))
        }
        // The activity finishes after either start, so back does not return to the splash screen.
        finish()
    }


    override fun onStop() {
        super.onStop()
        // While isFirstUse is true the activity survives onStop, so it can still receive the
        // privacy result in onActivityResult.
        if (!UserPrefs.getInstance().isFirstUse) {
            finish()
        }
    }
}
