/*
 * The about screen. BaseActivity supplies the content view through getLayoutId. onCreate then
 * titles the toolbar, shows the version name with a V in front, and gives the service and privacy
 * labels click listeners that are handed this activity.
 */
package com.sensetime.heze.about

import android.os.Bundle
import android.widget.TextView
import app.about.AboutUsDetailClickListener
import app.about.AboutUsHelpClickListener
import app.base.BaseActivity
import app.common.util.AppUtils
import com.sensetime.heze.R

class AboutUsActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_about_us

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(getString(2131755121))
        // For a version name of 1.2.0 the label reads V1.2.0.
        findViewById<TextView>(R.id.tv_version).text = "V${AppUtils.getVersionName()}"
        findViewById<TextView>(R.id.tv_service).setOnClickListener(AboutUsDetailClickListener(this))
        findViewById<TextView>(R.id.tv_privacy).setOnClickListener(AboutUsHelpClickListener(this))
    }

    companion object {
        /** The service agreement and the privacy policy, pages of the guide host. */
        const val serviceUrl = "http://guide.example:8313/agreement.html"
        const val privacyUrl = "http://guide.example:8313/privacy.html"
    }
}
