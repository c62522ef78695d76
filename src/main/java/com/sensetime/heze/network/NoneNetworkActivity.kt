package com.sensetime.heze.network

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.base.BaseActivity
import com.sensetime.heze.R

/**
 * Shown instead of a page when there is no network; the toolbar's back closes it.
 */
class NoneNetworkActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_none_network

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title is a fixed string, not a resource, so it is not translated.
        setToolbarTitle("无网络")
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            // No flags: the screen is pushed on the caller's task, above the caller.
            activity.startActivity(Intent(activity, NoneNetworkActivity::class.java))
        }
    }
}
