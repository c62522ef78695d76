/*
 * Exercises MainActivity's two spot lists and its buttons under Robolectric. JUnit creates a new
 * test instance for each method, so the field initializer builds a fresh activity per test. The
 * helpers drain the main looper before reading RecyclerView rows, so the holders are bound. Tests
 * then click rows or buttons and check the target class and extras of the next started intent
 * taken from the shadow activity.
 */
package com.sensetime.heze.home

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sensetime.heze.R
import com.sensetime.heze.ar.UnityActivity
import com.sensetime.heze.scan.ScanActivity
import com.sensetime.heze.settings.SettingActivity
import com.sensetime.heze.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Idles first so pending layout passes bind the holders; findViewHolderForAdapterPosition
     * returns null for a position not laid out, and the !! turns that into a test failure.
     */
    private fun row(list: Int, position: Int): RecyclerView.ViewHolder {
        shadowOf(Looper.getMainLooper()).idle()
        return home.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!
    }

    private fun text(holder: RecyclerView.ViewHolder, id: Int) = holder.itemView.findViewById<TextView>(id).text.toString()
    /**
     * Returns the resource id Robolectric recorded when the drawable was loaded, so images are
     * compared by R.drawable constants rather than by pixels.
     */
    private fun image(holder: RecyclerView.ViewHolder) =
        shadowOf(holder.itemView.findViewById<ImageView>(R.id.spot_bg_iv).drawable).createdFromResId

    @Test
    fun listsEverySpotWithItsImageOrThePlaceholder() {
        val simple = row(R.id.rv_spot_simple, 0)
        assertEquals("曹州牡丹园", text(simple, R.id.spot_name_tv))
        assertEquals(R.drawable.spot_peony, image(simple))
        assertEquals(3, home.findViewById<RecyclerView>(R.id.rv_spot_detail).adapter!!.itemCount)
        val detail = row(R.id.rv_spot_detail, 1)
        assertEquals("水浒好汉城", text(detail, R.id.spot_name_tv))
        assertEquals("水浒文化景区", text(detail, R.id.spot_info_tv))
        assertEquals(R.drawable.spot_city, image(detail))
        // Position 2 in both lists expects the no_spot_bg placeholder, so a spot without its own
        // image must fall back to it.
        assertEquals(R.drawable.no_spot_bg, image(row(R.id.rv_spot_detail, 2)))
        assertEquals(R.drawable.no_spot_bg, image(row(R.id.rv_spot_simple, 2)))
    }

    @Test
    fun detailTapOpensTheVoiceGuideAndRefreshesTheRow() {
        val changed = ArrayList<Int>()
        // Records each (positionStart, itemCount) pair. Overriding the payload variant catches
        // changes sent with or without a payload. The later [1, 1] requires one change notice for
        // the tapped row alone.
        home.findViewById<RecyclerView>(R.id.rv_spot_detail).adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) { changed += listOf(positionStart, itemCount) }
        })
        val manager = home.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Installs a connected Wi-Fi network so the row click takes the online path to the web
        // guide instead of the no-network page.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        row(R.id.rv_spot_detail, 1).itemView.performClick()
        val guide = shadowOf(home).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, guide.component!!.className)
        assertEquals("http://guide.example:8313/voice-h5/?code=1002", guide.getStringExtra("url"))
        assertEquals("水浒好汉城", guide.getStringExtra("title"))
        assertEquals(listOf(1, 1), changed)
    }

    @Test
    fun simpleTapEntersTheMainArScene() {
        // Sets the device model so the AR check passes before the row is clicked.
        ShadowBuild.setModel("HUAWEI Mate 40 Pro")
        row(R.id.rv_spot_simple, 1).itemView.performClick()
        val ar = shadowOf(home).nextStartedActivity
        assertEquals(UnityActivity::class.java.name, ar.component!!.className)
        assertEquals("main", ar.getStringExtra("SceneType"))
    }

    @Test
    fun buttonsOpenScanSettingsAndAr() {
        home.findViewById<TextView>(R.id.btn_scan).performClick()
        assertEquals(ScanActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        home.findViewById<TextView>(R.id.btn_setting).performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        // Set just before the AR button so the device check lets UnityActivity start.
        ShadowBuild.setModel("MI 11")
        home.findViewById<TextView>(R.id.btn_ar).performClick()
        assertEquals(UnityActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
