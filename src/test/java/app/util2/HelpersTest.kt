/*
 * Checks the StringUtils helpers and ReflectionUtils field access on PreLoadState. The parse
 * helpers return null instead of throwing on text they cannot read. formatString returns the raw
 * format when formatting fails, logging under the Lunar tag. ReflectionUtils looks only at fields
 * declared on the object's own class, and it reports a failed set as a RuntimeException that names
 * the field.
 */
package app.util2

import app.draggable.PreLoadState
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import unnamed.ThrowableHandler

@RunWith(RobolectricTestRunner::class)
class HelpersTest {

    @Test
    fun stringUtilsSplitParseAndFormat() {
        assertEquals("Camel Case Text", StringUtils.splitCamelCase("camelCaseText"))
        assertEquals("", StringUtils.splitCamelCase(""))
        assertEquals(listOf(1.5f, null), listOf("1.5", "x").map { StringUtils.parseFloatOrNull(it) })
        // "4.2" is numeric but not an integer, so parseIntOrNull gives null.
        assertEquals(listOf(42, null), listOf("42", "4.2").map { StringUtils.parseIntOrNull(it) })
        assertEquals(listOf("null", "7"), listOf(null, 7).map { StringUtils.safeToString(it) })
        assertEquals(listOf("50%", "a=1"), listOf(StringUtils.formatString("50%"), StringUtils.formatString("a=%d", 1)))
        // a bad format is logged and given back raw
        assertEquals("%d", StringUtils.formatString("%d", "x"))
        assertTrue(ShadowLog.getLogsForTag("Lunar").last().msg.startsWith("Error while formatting String: "))
    }

    @Test
    fun reflectionFindsGetsAndSetsDeclaredFields() {
        val state = PreLoadState()
        val loading = ReflectionUtils.findField(state, "loading")
        // setFieldValue returns the same Field it was given, so one lookup can be reused across
        // calls.
        assertSame(loading, ReflectionUtils.setFieldValue(state, loading, true))
        assertEquals(true, state.loading)
        assertEquals(true, ReflectionUtils.getFieldValue(state, loading))
        // only the object's own class is searched
        assertNull(ReflectionUtils.findField(object : PreLoadState() {}, "loading"))
        val constant = ReflectionUtils.findField(ThrowableHandler.IGNORE, "IGNORE_ALT")
        val refused = assertThrows(RuntimeException::class.java) { ReflectionUtils.setFieldValue(null, constant, null) }
        assertEquals("Unable to set field value: $constant", refused.message)
    }
}
