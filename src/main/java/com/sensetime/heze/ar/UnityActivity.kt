package com.sensetime.heze.ar

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import com.sensetime.xrengine.XREngineActivity

/**
 * The AR screen: the engine host, entered with a scene code.
 */
class UnityActivity : XREngineActivity() {

    companion object {
        /**
         * Opens the AR scene [code] on a device of the support list; elsewhere the user is told.
         * The engine's keys and site are not given to this app, so they go empty.
         */
        @JvmStatic
        fun jumpToARBarrage(activity: Activity, code: String?) {
            // Checked before building the bundle, so an unsupported device never starts the engine
            // activity.
            if (!XREngineActivity.isSupportAR(activity)) {
                Toast.makeText(activity, "当前设备不支持AR", Toast.LENGTH_SHORT).show()
                return
            }
            val bundle = Bundle()
            // A null code is stored as is, so the engine gets a SceneType key with no value.
            bundle.putString("SceneType", code)
            XREngineActivity.startSDK(activity, UnityActivity::class.java, bundle)
        }
    }
}
