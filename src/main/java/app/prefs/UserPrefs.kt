/*
 * Exposes boolean settings as delegated properties over one private SharedPreferences file, so
 * reading or assigning isFirstUse and guidePage goes straight to storage. The default file comes
 * from BaseApplication.instance, so the shared instance must not be created before the
 * application's onCreate.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import app.base.BaseApplication


/**
 * Class for get/set package scope user preferences in SharePreferences.
 */
class UserPrefs(
    private val preferences: SharedPreferences = BaseApplication.instance.getSharedPreferences("default_pref.xml", Context.MODE_PRIVATE)
) {


    /**
     * Each delegate is declared before its property because the by clause reads it during
     * initialisation; reversing the order would hand it null.
     */
    private val firstUseDelegate = booleanPref(key = "key_is_first_use", defaultValue = true)

    /** 是否是第一次启动 */
    public var isFirstUse by firstUseDelegate

    private val guidePageDelegate = booleanPref("is_guide_page_entered", false)

    /** 是否已看完引导页 */
    public var guidePage by guidePageDelegate

    private fun booleanPref(key: String, defaultValue: Boolean): PreferenceDelegate =
        PreferenceDelegate(preferences, key, defaultValue, true)




    companion object {
        private val defaultInstance =
            UserPrefs()

        public fun getInstance(): UserPrefs {
            return defaultInstance
        }
    }
}
