/*
 * Checks that tapping a detail-list spot while offline opens NoneNetworkActivity, that its toolbar
 * back view finishes it, and that the tapped row is still refreshed. The loop runs the case twice:
 * once with a disconnected Wi-Fi NetworkInfo and once with no active network at all.
 */
package com.sensetime.heze.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sensetime.heze.R
import com.sensetime.heze.home.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class NoneNetworkActivityTest {

    @Test
    fun offlineSpotTapShowsNoNetworkPageThatCloses() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Drains the main looper so the detail list is laid out and row 2 has a view holder to
        // click.
        shadowOf(Looper.getMainLooper()).idle()
        val manager = home.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val changed = ArrayList<Int>()
        val list = home.findViewById<RecyclerView>(R.id.rv_spot_detail)
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Only the start position is recorded; the final [2, 2] expects one change notice for
            // row 2 per offline tap.
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) { changed.add(positionStart) }
        })
        val disconnected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)
        for (down in listOf(disconnected, null)) {
            shadowOf(manager).setActiveNetworkInfo(down)
            list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
            val next = shadowOf(home).nextStartedActivity
            assertEquals(NoneNetworkActivity::class.java.name, next.component!!.className)
            // Robolectric records the started intent but does not launch it, so the page is built
            // from that intent here to check its texts and its back view.
            val page = Robolectric.buildActivity(NoneNetworkActivity::class.java, next).setup().get()
            assertEquals("无网络", page.findViewById<TextView>(R.id.toolbar_title_tv).text.toString())
            assertEquals("网络不可用，请检查网络设置", page.findViewById<TextView>(R.id.tv_none_network).text.toString())
            page.findViewById<View>(R.id.toolbar_back_iv).performClick()
            assertTrue(page.isFinishing)
        }
        assertEquals(listOf(2, 2), changed)
    }
}
