/*
 * Saves a small PNG with MediaUtil.saveImage twice. The first save, at the test's default SDK
 * level, goes through a MediaStore insert with a DCIM relative path. The second, with SDK_INT
 * forced to 28, goes to a file under the public DCIM folder that is handed to the media scanner.
 */
package com.lanlefen.mediautil

import android.app.Activity
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MediaUtilTest {
    @Test
    fun savesTheImageInTheAlbum() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val store = shadowOf(activity.contentResolver)
        val written = ByteArrayOutputStream()
        // The shadow resolver gives the first insert id 1, so any bytes written to that uri are
        // captured in written.
        store.registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), written)
        val png = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3)

        MediaUtil.saveImage(activity, png, "ar_1.png", "HezeAR")

        val insert = store.insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        assertEquals("ar_1.png", insert.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertEquals("DCIM/HezeAR", insert.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertArrayEquals(png, written.toByteArray())

        // before Q: a file in a new DCIM album folder, then scanned
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 28)
        MediaUtil.saveImage(activity, png, "ar_2.png", "HezeAR")
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "HezeAR/ar_2.png")
        assertArrayEquals(png, file.readBytes())
        assertEquals(listOf(file.path), ShadowMediaScannerConnection.getSavedPaths().toList())
    }
}
