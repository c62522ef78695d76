package app.util

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.RandomAccessFile

@RunWith(RobolectricTestRunner::class)
class CacheSizeUtilsTest {

    private val app = RuntimeEnvironment.getApplication()

    /** The cache size text with one (sparse) file of the given length in the cache directory. */
    private fun sizeOf(bytes: Long): String {
        // setLength makes a sparse file, so gigabyte sizes need no real data; the same file is
        // resized on each call.
        RandomAccessFile(File(app.cacheDir, "f"), "rw").use { it.setLength(bytes) }
        return CacheSizeUtils.getTotalCacheSize(app)
    }

    @Test
    fun sizesReadInUnitsWithTwoDecimalsRoundedHalfUp() {
        // Under 1 KB the text is "0 KB", with a space and no decimals.
        assertEquals("0 KB", sizeOf(1023))
        assertEquals("1.13KB", sizeOf(1152))          // 1.125 KB
        assertEquals("1.13MB", sizeOf(1179648))       // 1.125 MB
        assertEquals("1.13GB", sizeOf(1207959552))    // 1.125 GB
    }
}
