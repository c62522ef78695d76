package app.prefs

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class UserPrefsTest {

    // Instances over this test's application, not the one getInstance() keeps for the JVM.
    private fun flags(prefs: UserPrefs) = prefs.isFirstUse to prefs.guidePage

    @Test
    fun flagsStartAsFreshInstallAndPersistAcrossRestart() {
        val prefs = UserPrefs()
        assertEquals(true to false, flags(prefs))
        prefs.isFirstUse = false
        // A new instance reads the flag written through the first one, so the write reaches the
        // shared preferences.
        assertEquals(false to false, flags(UserPrefs()))
        prefs.guidePage = true
        // Restart: drop the preferences held in memory, so they are read again from their file.
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null)
        // Both flags survive the reload, so they were written to the file and not only kept in
        // memory.
        assertEquals(false to true, flags(UserPrefs()))
    }
}
