/*
 * The guide screen builds one indicator dot and one centre-cropped image for each entry of
 * guidePages, in the same order, and hands the images to a pager adapter. Page changes go to a
 * GuidePageChangeListener that receives this activity. The companion's accessors expose the dot
 * container, the page cursor, the page list and the start button outside the class. Tapping the
 * start button records in UserPrefs that the guide was seen, opens the home screen and finishes
 * this one.
 */
package com.sensetime.heze.splash

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import app.prefs.UserPrefs
import app.splash.GuideImagePagerAdapter
import app.splash.GuidePageChangeListener
import com.sensetime.heze.R
import com.sensetime.heze.home.MainActivity

/**
 * The guide pages, one picture each, with a dot per page; the last page shows the start button.
 */
class GuidesActivity : Activity() {

    private val guidePages = intArrayOf(R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3)
    /**
     * The index of the page shown, starting at the first page. In this class only setCurrentPage
     * changes it.
     */
    private var currentPage = 0
    private lateinit var indicatorContainer: LinearLayout
    private lateinit var startButton: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guides)
        indicatorContainer = findViewById(R.id.indicator_container)
        startButton = findViewById(R.id.btn_start)
        // Each dot is 8 dp square with an 8 dp start margin. At a density of 2.0 that is 16
        // pixels, and toInt drops any fraction.
        val size = (8 * resources.displayMetrics.density).toInt()
        val images = guidePages.mapIndexed { i, page ->
            val dot = View(this)
            dot.setBackgroundResource(R.drawable.guide_indicator)
            // Only the first dot starts enabled, which matches the pager opening on its first
            // page.
            dot.isEnabled = i == 0
            indicatorContainer.addView(dot, LinearLayout.LayoutParams(size, size).apply { marginStart = size })
            ImageView(this).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                setImageResource(page)
            }
        }
        val pager = findViewById<ViewPager>(R.id.guide_pager)
        pager.adapter = GuideImagePagerAdapter(images)
        pager.addOnPageChangeListener(GuidePageChangeListener(this))
        startButton.setOnClickListener {
            UserPrefs.getInstance().guidePage = true
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    companion object {
        @JvmStatic
        fun getIndicatorContainer(activity: GuidesActivity): LinearLayout = activity.indicatorContainer

        @JvmStatic
        fun getCurrentPage(activity: GuidesActivity): Int = activity.currentPage

        @JvmStatic
        fun setCurrentPage(activity: GuidesActivity, page: Int) {
            activity.currentPage = page
        }

        @JvmStatic
        fun getGuidePages(activity: GuidesActivity): IntArray = activity.guidePages

        @JvmStatic
        fun getStartButton(activity: GuidesActivity): View = activity.startButton
    }
}
