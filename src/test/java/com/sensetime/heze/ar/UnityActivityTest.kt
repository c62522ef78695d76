/*
 * Taps the first spot on the home strip under two device models. Under a model that passes the AR
 * check, the tap must start UnityActivity with the main scene and the configuration extras. Under
 * the other model, the tap must show a toast and start nothing.
 */
package com.sensetime.heze.ar

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.sensetime.heze.R
import com.sensetime.heze.home.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UnityActivityTest {

    @Test
    fun spotStripEntersArOnlyOnSupportedModels() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val strip = home.findViewById<RecyclerView>(R.id.rv_spot_simple)

        // ShadowBuild changes Build.MODEL for this test, and the tap reads it on click, so the
        // same strip row can be tried under two models.
        ShadowBuild.setModel("HUAWEI Mate 40 Pro")
        strip.getChildAt(0).performClick()
        val ar = shadowOf(home).nextStartedActivity
        assertEquals(UnityActivity::class.java.name, ar.component!!.className)
        assertEquals("main", ar.getStringExtra("SceneType"))
        for (key in listOf("AppKey", "AppSecret", "TenantId", "SiteId", "SiteModelId", "BaseURL", "ApiVersion")) {
            // The key is passed as the assertion message, so a failure names the extra that was
            // not empty.
            assertEquals(key, "", ar.getStringExtra(key))
        }
        assertTrue(ar.getBooleanExtra("EnableSignature", false))

        ShadowBuild.setModel("Nokia 3.4")
        strip.getChildAt(0).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("当前设备不支持AR", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(home).nextStartedActivity)
    }
}
