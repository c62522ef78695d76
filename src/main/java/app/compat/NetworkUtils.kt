package app.compat

import android.content.Context
import android.net.ConnectivityManager
import app.base.BaseApplication

object NetworkUtils {
    /**
     * True while the active network is connected; no active network reads as unavailable.
     */
    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        val manager = BaseApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null with no network; comparing with true turns that into false.
        return manager.activeNetworkInfo?.isConnected == true
    }
}
