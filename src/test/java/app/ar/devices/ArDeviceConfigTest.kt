/*
 * Tests ArDeviceConfig.parse on JSON built from templates. section writes a devices array with one
 * entry listing the given models. lists maps the three device lists to their model lists, or to
 * null where devices was not set.
 */
package app.ar.devices

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArDeviceConfigTest {

    private fun section(vararg models: String) =
        """{"devices": [{"brand": "b", "devicename": "d", "modelname": [${models.joinToString { "\"$it\"" }}]}]}"""

    private fun ArDeviceConfig.lists() =
        listOf(huaweiDevices, senseArDevices, arCoreDevices).map { list -> list.devices?.map { it.models } }

    @Test
    fun readsTheModelsOfEachSection() {
        val config = ArDeviceConfig.parse(
            """{"HUAWEIAREngine": ${section("ELS-AN00", "NOH-AN00")}, "SenseAR": ${section("M2011K2C")}, "ARCore": ${section()}}""")
        assertEquals(listOf(listOf(listOf("ELS-AN00", "NOH-AN00")), listOf(listOf("M2011K2C")), listOf(emptyList<String>())),
            config.lists())
    }

    @Test
    fun malformedOrIncompleteJsonKeepsWhatWasReadBefore() {
        // Text that is not JSON leaves all three lists null. A second SenseAR entry missing its
        // fields keeps the Huawei section and SenseAR's first entry, but leaves ARCore, which
        // comes after it, null.
        assertEquals(listOf(null, null, null), ArDeviceConfig.parse("{not json").lists())
        val badSenseAr = """{"devices": [{"brand": "b", "devicename": "d", "modelname": ["M1"]}, {"brand": "b"}]}"""
        assertEquals(listOf(listOf(listOf("ELS-AN00")), listOf(listOf("M1")), null),
            ArDeviceConfig.parse("""{"HUAWEIAREngine": ${section("ELS-AN00")}, "SenseAR": $badSenseAr, "ARCore": ${section("X")}}""").lists())
        // With no HUAWEIAREngine key, SenseAR's devices also stay null even though its section is
        // present.
        val noHuawei = ArDeviceConfig.parse("""{"SenseAR": ${section("M1")}}""")
        assertNull(noHuawei.huaweiDevices.devices)
        assertNull(noHuawei.senseArDevices.devices)
    }
}
