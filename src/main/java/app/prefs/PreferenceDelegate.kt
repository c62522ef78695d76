/*
 * Backs a Boolean Kotlin property with one SharedPreferences key, and reads fall back to
 * defaultValue. Writes happen only when the new value differs from what a read returns, so writing
 * the default to an absent key stores nothing.
 */
package app.prefs

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class PreferenceDelegate(
    private val preferences: SharedPreferences,
    private val key: String,
    private val defaultValue: Boolean,
    private val commitImmediately: Boolean
) : ReadWriteProperty<Any, Boolean> {

    override fun getValue(thisRef: Any, property: KProperty<*>): Boolean {
        return preferences.getBoolean(key, defaultValue)
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) {
        var previous = preferences.getBoolean(key, defaultValue)
        if (previous != value) {
            // if no change then skip editor
            val editor = preferences.edit()
            editor.putBoolean(key, value)
            if (commitImmediately) {
                // commit writes to storage before returning, while apply updates memory at once
                // and writes in the background.
                editor.commit()
            } else {
                editor.apply()
            }
        }
    }
}
