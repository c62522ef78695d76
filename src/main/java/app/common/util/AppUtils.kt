package app.common.util

import app.base.BaseApplication

object AppUtils {
    /**
     * The versionName of the installed package, as the manifest gives it.
     */
    @JvmStatic
    fun getVersionName(): String {
        val context = BaseApplication.instance
        // A manifest without a versionName gives null, which is returned as an empty string.
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
