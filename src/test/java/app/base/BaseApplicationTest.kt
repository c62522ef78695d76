/*
 * Checks that once Robolectric has created the application, BaseApplication.instance is that
 * application. It also checks that each of two SDK initialisers logged exactly one init line under
 * its own tag, the second one including a channel.
 */
package app.base

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class BaseApplicationTest {

    @Test
    fun startsCrashReportingAndAnalyticsAndSetsInstance() {
        assertSame(RuntimeEnvironment.getApplication(), BaseApplication.instance)
        assertEquals(listOf("init YOUR_BUGLY_APP_ID"), ShadowLog.getLogsForTag("Bugly").map { it.msg })
        assertEquals(listOf("init YOUR_UMENG_APP_KEY channel yyb_market"), ShadowLog.getLogsForTag("UMConfigure").map { it.msg })
    }
}
