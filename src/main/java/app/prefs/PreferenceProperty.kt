/*
 * Delegates a Boolean property to a SharedPreferences key and returns defaultValue while the key
 * is absent. Setting a value equal to the current read skips the editor entirely.
 */
package app.prefs

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class PreferenceProperty(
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
            // commitImmediately picks a synchronous commit over the background write of apply.
            if (commitImmediately) {
                editor.commit()
            } else {
                editor.apply()
            }
        }
    }
}
