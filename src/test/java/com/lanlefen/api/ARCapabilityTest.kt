/*
 * Checks that ARCapability and the wrapper's ArCoreApk report an availability error, an installed
 * state, no authorization and no SLAM support on the back RGB stream. It also checks their code
 * mappings. Each status enum maps its own nativeCode back to itself through fromNumber. For
 * unlisted codes the ARCapability enums return null, while the ArCoreApk enums throw
 * FatalException.
 */
package com.lanlefen.api

import com.lanlefen.exceptions.FatalException
import com.lanlefen.wrapper.ArCoreApk
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ARCapabilityTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun engineCodesMapToEnumsAndNoLicencePasses() {
        assertEquals(ARCapability.Availability.ERROR, ARCapability.checkAvailability(context))
        assertEquals(ARCapability.InstallState.INSTALLED, ARCapability.requestInstall(context, 1))
        val apk = ArCoreApk.getInstance()
        assertEquals(ArCoreApk.Availability.UNKNOWN_ERROR, apk.checkAvailability(context))
        assertEquals(ArCoreApk.InstallStatus.INSTALLED, apk.requestInstall(context, true))

        // A licence file holding the app key is written and the same key is set on a world. Even
        // so, every path tried is refused: the file's own path, the empty string and the key
        // itself.
        val licence = File(context.filesDir, "license.lic").apply { writeText("app-key") }
        ARWorld(context).setAppKeyAndSecret("app-key", "secret")
        for (path in listOf(licence.path, "", "app-key")) {
            assertFalse(ARCapability.checkAuthorized(context, path))
            assertFalse(apk.checkAuthorized(context, path))
        }
        assertFalse(ARCapability.checkAlgorithm(context, ARConfig.AlgorithmType.SLAM, ARConfig.StreamMode.BACK_RGB))
    }

    @Test
    fun unlistedCodesGiveNullOrFatalException() {
        // Every constant must round-trip, so two constants sharing a code would fail here.
        ARCapability.Availability.values().forEach { assertSame(it, ARCapability.Availability.fromNumber(it.nativeCode)) }
        ARCapability.InstallState.values().forEach { assertSame(it, ARCapability.InstallState.fromNumber(it.nativeCode)) }
        ArCoreApk.Availability.values().forEach { assertSame(it, ArCoreApk.Availability.fromNumber(it.nativeCode)) }
        ArCoreApk.InstallStatus.values().forEach { assertSame(it, ArCoreApk.InstallStatus.fromNumber(it.nativeCode)) }
        assertNull(ARCapability.Availability.fromNumber(1))
        assertNull(ARCapability.InstallState.fromNumber(2))
        assertThrows(FatalException::class.java) { ArCoreApk.Availability.fromNumber(3) }
        assertThrows(FatalException::class.java) { ArCoreApk.InstallStatus.fromNumber(2) }
    }
}
