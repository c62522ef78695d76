package com.sensetime.heze

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.sensetime.heze.splash.SplashActivity
import androidx.viewpager.widget.ViewPager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The README's start command: launches the app in its host as the system does for a new user and
 * reports each screen it reaches with the words it shows, tapping on through consent and guides.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        // Built with the launcher intent so the splash gets the same start the system gives it.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        report(splash)
        // Null stops the walk: the app started nothing further.
        val privacy = open(splash) ?: return
        tap(privacy, R.id.btn_agree)
        // Activities built separately pass no results to each other, so the consent result is
        // handed back by hand.
        shadowOf(splash).receiveResult(Intent(splash, privacy.javaClass), shadowOf(privacy).resultCode, null)
        val guides = open(splash) ?: return
        // Jumps to the last guide page, the only one where the start button is visible.
        guides.findViewById<ViewPager>(R.id.guide_pager).currentItem = 2
        report(guides)
        tap(guides, R.id.btn_start)
        open(guides)
    }

    /** Lets the app's timers run, then opens and reports the screen it started, if any. */
    private fun open(from: Activity): Activity? {
        // Four seconds outlasts the longest delay these screens use, the three-second countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        val next = shadowOf(from).nextStartedActivity ?: return null
        val activity = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
        report(activity)
        return activity
    }

    private fun tap(activity: Activity, id: Int) {
        val view = activity.findViewById<TextView>(id)
        println("  tap: " + view.text)
        view.performClick()
    }

    private fun report(activity: Activity) {
        val words = ArrayList<String>()
        fun walk(v: View) {
            // Hidden subtrees are skipped, so views that are gone, like the start button before
            // the last page, are not reported.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotEmpty()) words.add(v.text.toString().trim())
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(activity.window.decorView)
        // Each text is cut to 40 characters so a screen stays on one line.
        println("screen: " + activity.javaClass.simpleName + "  " + words.joinToString(" | ") { it.take(40) })
    }
}
