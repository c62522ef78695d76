/*
 * Checks the launch path for a returning user. Both UserPrefs flags are set so no consent or guide
 * screen is due. The splash screen must then start MainActivity once three seconds pass on the
 * main looper's fake clock.
 */
package com.sensetime.heze

import android.os.Looper
import app.prefs.UserPrefs
import com.sensetime.heze.home.MainActivity
import com.sensetime.heze.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    @Test
    fun returningUserReachesHomeAfterCountdown() {
        UserPrefs.getInstance().isFirstUse = false
        UserPrefs.getInstance().guidePage = true
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Advances the paused main looper's fake clock so the countdown's delayed posts run,
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }
}
