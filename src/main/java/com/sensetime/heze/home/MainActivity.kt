/*
 * The home screen loads the spot list once from a bundled JSON asset and gives a separate copy of
 * it to each of two adapters: a horizontal strip and a vertical detail list. Clicks on each
 * adapter go to a ClickHandler built with this activity and a different first argument, 0 for the
 * strip and 1 for the list. The companion's getSpotAdapter exposes the detail adapter outside the
 * class, and launchARBarrage enters AR through UnityActivity.
 */
package com.sensetime.heze.home

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.compat.AppActivity
import app.home.MainActionClickListener
import app.home.ScanClickListener
import app.home.SettingsClickListener
import app.home.adapter.SpotDetailProvider
import app.home.adapter.SpotSimpleProvider
import com.sensetime.heze.R
import com.sensetime.heze.ar.UnityActivity
import com.sensetime.heze.home.model.Spot
import org.json.JSONArray
import unnamed.ClickHandler

/**
 * The home screen: the spots as a strip that enters AR and as a list that opens each voice guide.
 */
class MainActivity : AppActivity() {

    /**
     * Kept as a field, unlike the strip adapter, so that getSpotAdapter can return it once
     * onCreate has filled it.
     */
    private val spotAdapter = SpotDetailProvider()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val spots = loadSpots()

        val simpleAdapter = SpotSimpleProvider()
        // toMutableList gives each adapter its own list. Reordering or removing items in one
        // adapter leaves the other's order unchanged.
        simpleAdapter.setNewInstance(spots.toMutableList())
        simpleAdapter.setOnItemClickListener(ClickHandler(0, this))
        findViewById<RecyclerView>(R.id.rv_spot_simple).apply {
            layoutManager = LinearLayoutManager(this@MainActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = simpleAdapter
        }

        spotAdapter.setNewInstance(spots.toMutableList())
        spotAdapter.setOnItemClickListener(ClickHandler(1, this))
        findViewById<RecyclerView>(R.id.rv_spot_detail).apply {
            layoutManager = LinearLayoutManager(this@MainActivity)
            adapter = spotAdapter
        }

        findViewById<View>(R.id.btn_scan).setOnClickListener(ScanClickListener(this))
        findViewById<View>(R.id.btn_setting).setOnClickListener(SettingsClickListener(this))
        findViewById<View>(R.id.btn_ar).setOnClickListener(MainActionClickListener(this))
    }

    /** Enters AR with the scene [code]. */
    fun launchARBarrage(activity: Activity, code: String?) {
        UnityActivity.jumpToARBarrage(activity, code)
    }

    /** The spots shipped in assets/spots.json; "res" names the spot's drawable, "" for none. */
    private fun loadSpots(): List<Spot> {
        // The whole asset is read into a string, and use closes the stream before parsing. A
        // missing file or malformed JSON throws here, out of onCreate.
        val array = JSONArray(assets.open("spots.json").bufferedReader().use { it.readText() })
        return (0 until array.length()).map { i ->
            val o = array.getJSONObject(i)
            // An empty res gives drawable id 0. Otherwise getIdentifier looks the name up among
            // this package's drawables, which also gives 0 when no drawable has that name.
            val res = o.getString("res")
            Spot(o.getString("name"), o.getInt("code"), o.getString("audioUrl"), o.getString("description"), o.getString("imgUrl"),
                if (res.isEmpty()) 0 else resources.getIdentifier(res, "drawable", packageName))
        }
    }

    companion object {
        @JvmStatic
        fun getSpotAdapter(activity: MainActivity): SpotDetailProvider = activity.spotAdapter
    }
}
