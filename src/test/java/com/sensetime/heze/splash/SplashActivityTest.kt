/*
 * Covers the splash flow. On a first start the consent screen opens for a result. Agreeing clears
 * the first-use flag and opens the guides after a delay; refusing exits the process. A returning
 * user gets a countdown leading to guides or home, depending on whether the guides were seen.
 * Deadlines are checked by advancing the paused main looper's fake clock to one millisecond short,
 * then the last millisecond.
 */
package com.sensetime.heze.splash

import android.app.Activity
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.prefs.UserPrefs
import com.sensetime.heze.R
import com.sensetime.heze.about.AboutUsActivity
import com.sensetime.heze.home.MainActivity
import com.sensetime.heze.webview.WebViewActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.security.Permission
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    // UserPrefs.getInstance() lives as long as the JVM: each test sets both flags.
    private fun flags(firstUse: Boolean, guidesSeen: Boolean) = UserPrefs.getInstance().run { isFirstUse = firstUse; guidePage = guidesSeen }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Returns null when nothing was started, so tests can assert that no launch has happened yet.
     */
    private fun started(from: Activity) = shadowOf(from).nextStartedActivity?.component?.className

    /** First start: after 500 ms the splash opens the consent screen for result 202. */
    private fun firstStart(): Pair<SplashActivity, PrivacyConfirmActivity> {
        flags(firstUse = true, guidesSeen = false)
        val splash = buildActivity(SplashActivity::class.java).setup().get()
        idle(500)
        val request = shadowOf(splash).nextStartedActivityForResult
        assertEquals(202, request.requestCode)
        // Empties the shadow's start queues so later started() calls see only the launches made
        // after the consent screen opened.
        shadowOf(splash).clearNextStartedActivities()
        return splash to buildActivity(PrivacyConfirmActivity::class.java, request.intent).setup().get()
    }

    @Test
    fun agreeingOpensGuidesAfterTheDelay() {
        val (splash, consent) = firstStart()
        // Back must leave the consent screen open, so the user has to pick agree or exit.
        consent.onBackPressed()
        assertFalse(consent.isFinishing)
        consent.findViewById<TextView>(R.id.btn_agree).performClick()
        assertTrue(consent.isFinishing)
        // The result is passed back by hand, because the two activities are built separately and
        // Robolectric does not route results between them.
        shadowOf(splash).receiveResult(consent.intent, shadowOf(consent).resultCode, null)
        assertFalse(UserPrefs.getInstance().isFirstUse)
        // 999 ms stops one millisecond short of the 1000 ms delay, so nothing has started until
        // the next idle(1).
        idle(999)
        assertNull(started(splash))
        idle(1)
        assertEquals(GuidesActivity::class.java.name, started(splash))
    }

    @Test
    fun refusingConsentExitsTheApp() {
        val (splash, consent) = firstStart()
        consent.findViewById<TextView>(R.id.btn_exit).performClick()
        val exits = ArrayList<Int>()
        val saved = System.getSecurityManager()
        // checkExit throws, which turns System.exit into an exception that records the status
        // instead of ending the test JVM. checkPermission is emptied so every other check passes.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit").also { exits.add(status) }
        })
        try {
            shadowOf(splash).receiveResult(consent.intent, shadowOf(consent).resultCode, null)
        } catch (trapped: Exception) {
        } finally {
            // Restores the previous manager in finally, so later tests in the same JVM run without
            // the trap.
            System.setSecurityManager(saved)
        }
        assertEquals(listOf(0), exits)
        assertTrue(splash.isFinishing)
        assertTrue(UserPrefs.getInstance().isFirstUse)
    }

    @Test
    fun consentLinksOpenServiceAndPrivacyPages() {
        val consent = buildActivity(PrivacyConfirmActivity::class.java).setup().get()
        val desc = consent.findViewById<TextView>(R.id.tv_desc)
        val text = desc.text as Spanned
        // Clicks every ClickableSpan in the description. Each span's visible text is recorded with
        // the started page's class, title and URL. Comparing as a set makes span order irrelevant.
        val opened = text.getSpans(0, text.length, ClickableSpan::class.java).map { span ->
            span.onClick(desc)
            val page = shadowOf(consent).nextStartedActivity
            listOf(text.substring(text.getSpanStart(span), text.getSpanEnd(span)), page.component!!.className, page.getStringExtra("title"), page.getStringExtra("url"))
        }
        val web = WebViewActivity::class.java.name
        assertEquals(setOf(listOf("《用户协议》", web, "详情", AboutUsActivity.serviceUrl), listOf("《隐私政策》", web, "详情", AboutUsActivity.privacyUrl)), opened.toSet())
    }

    @Test
    fun swipingMovesTheDotAndTheLastPageStartsHome() {
        flags(firstUse = false, guidesSeen = false)
        val guides = buildActivity(GuidesActivity::class.java).setup().get()
        val pager = guides.findViewById<ViewPager>(R.id.guide_pager)
        val dots = guides.findViewById<LinearLayout>(R.id.indicator_container)
        val start = guides.findViewById<View>(R.id.btn_start)
        // Visits pages out of order, including a jump from 2 back to 0. Each time, just the
        // current page's dot must be enabled, and the start button must show on page 2 alone.
        for ((page, button) in listOf(0 to View.GONE, 1 to View.GONE, 2 to View.VISIBLE, 0 to View.GONE, 2 to View.VISIBLE)) {
            pager.currentItem = page
            assertEquals(listOf(page) to button, (0 until dots.childCount).filter { dots.getChildAt(it).isEnabled } to start.visibility)
        }
        start.performClick()
        assertTrue(UserPrefs.getInstance().guidePage)
        assertEquals(MainActivity::class.java.name, started(guides))
    }

    @Test
    fun returningUserCountsDownToGuidesNotYetSeen() {
        flags(firstUse = false, guidesSeen = false)
        // Not made visible: that step runs the logo's 2 s fade and so moves the clock.
        val splash = buildActivity(SplashActivity::class.java).create().start().resume().get()
        // At 2999 ms the label still shows one second left and nothing has started; the last
        // millisecond ends the 3000 ms countdown.
        idle(2999)
        assertEquals("跳过 1", splash.findViewById<TextView>(R.id.ad_countdown).text)
        assertNull(started(splash))
        idle(1)
        assertEquals(GuidesActivity::class.java.name, started(splash))
    }

    @Test
    fun tapOnCountdownMovesOnAtOnce() {
        flags(firstUse = false, guidesSeen = true)
        val splash = buildActivity(SplashActivity::class.java).setup().get()
        splash.findViewById<TextView>(R.id.ad_countdown).performClick()
        // With the guides already seen, the click must start MainActivity at once, with no idling.
        assertEquals(MainActivity::class.java.name, started(splash))
    }
}
