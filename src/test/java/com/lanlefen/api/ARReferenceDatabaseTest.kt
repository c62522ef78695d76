/*
 * Checks the reference image and object databases and their buffer helpers. Added images get
 * consecutive indices from 0, whether or not the extra float argument is given. An added object
 * counts toward getNumImages. A bitmap converts to a direct buffer with one grey byte per pixel,
 * row by row, positioned at 0. Both databases load a whole stream into a direct buffer of exactly
 * its length.
 */
package com.lanlefen.api

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayInputStream

@RunWith(RobolectricTestRunner::class)
class ARReferenceDatabaseTest {
    /**
     * The grey levels of the six pixels. Since r, g and b are equal, each pixel converts back to
     * the same level.
     */
    private val levels = intArrayOf(0, 40, 80, 120, 200, 255)

    /** 3x2 pixels, grey levels row by row. */
    private fun bitmap() = Bitmap.createBitmap(levels.map { Color.rgb(it, it, it) }.toIntArray(), 3, 2, Bitmap.Config.ARGB_8888)

    @Test
    fun databasesTakeImagesAndObjectsForTheEngine() {
        val world = ARWorld(RuntimeEnvironment.getApplication())
        val images = ARReferenceImageDatabase(world)
        assertEquals(0, images.addImage("gate", bitmap()))
        assertEquals(1, images.addImage("tower", bitmap(), 0.3f))
        assertEquals(2, images.getNumImages())
        val objects = ARReferenceObjectDatabase(world)
        objects.addObject("lion", ByteArrayInputStream(ByteArray(10)))
        assertEquals(1, objects.getNumImages())
    }

    @Test
    fun bitmapBecomesOneGreyBytePerPixelRowByRow() {
        val grey = ARReferenceImageDatabase.convertBitmapToGrayscaleDirectBuffer(bitmap())
        assertTrue(grey.isDirect)
        assertEquals(6, grey.capacity())
        assertEquals(0, grey.position())
        // Bytes are read unsigned, so 200 and 255 compare as themselves and not as negative
        // values.
        assertArrayEquals(levels, IntArray(6) { grey.get(it).toInt() and 0xff })
    }

    @Test
    fun streamsLoadWholeIntoDirectBuffers() {
        // Values cycle through 0..250, so a byte copied to the wrong offset would show in the
        // comparison.
        val data = ByteArray(20000) { (it % 251).toByte() }
        for (load in listOf(ARReferenceImageDatabase::loadDirectByteBuffer, ARReferenceObjectDatabase::loadDirectByteBuffer)) {
            val buffer = load(ByteArrayInputStream(data))
            assertTrue(buffer.isDirect)
            assertEquals(data.size, buffer.capacity())
            assertArrayEquals(data, ByteArray(data.size).also { buffer.rewind(); buffer.get(it) })
            // An empty stream gives an empty buffer, not an error.
            assertEquals(0, load(ByteArrayInputStream(ByteArray(0))).capacity())
        }
    }
}
