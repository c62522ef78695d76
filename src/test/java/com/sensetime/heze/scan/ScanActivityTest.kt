/*
 * Drives ScanActivity's QR scanner through Robolectric's camera and surface shadows. open() builds
 * the activity and fires surfaceCreated on the ZXingView's SurfaceView. scan() then renders a QR
 * code with ZXing's writer into a fake preview frame and feeds it through the camera's preview
 * callback. Tests check the beep, the started page or toast, the torch mode and its label, and
 * that pause and destroy release the camera.
 */
package com.sensetime.heze.scan

import android.hardware.Camera
import android.net.ConnectivityManager
import android.os.Looper
import android.view.SurfaceView
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.sensetime.heze.R
import com.sensetime.heze.network.NoneNetworkActivity
import com.sensetime.heze.webview.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSoundPool
import org.robolectric.shadows.ShadowSurfaceView
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ScanActivityTest {

    private fun open(): ActivityController<ScanActivity> {
        val controller = Robolectric.buildActivity(ScanActivity::class.java).setup()
        val sv = controller.get().findViewById<ZXingView>(R.id.zxingview).getChildAt(0) as SurfaceView
        (Shadow.extract(sv) as ShadowSurfaceView).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(sv.holder) }
        return controller
    }

    /**
     * Reads ZXingView's private camera field by reflection; callers turn a null into a failure
     * with !!.
     */
    private fun camera(activity: ScanActivity): Camera? =
        ReflectionHelpers.getField(activity.findViewById<ZXingView>(R.id.zxingview), "camera")

    /** Hands the camera one preview frame (luminance plane) holding a QR code of [text]. */
    private fun scan(activity: ScanActivity, text: String) {
        val camera = camera(activity)!!
        assertTrue(shadowOf(camera).isPreviewing)
        val size = camera.parameters.previewSize
        // The code is encoded at the preview size, so each matrix bit maps to exactly one pixel of
        // the frame.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height)
        // The frame has the size of a YUV 4:2:0 frame: width × height luminance bytes followed by
        // half as many chroma bytes. For a 640×480 preview that is 307200 + 153600 = 460800 bytes.
        // Set bits become 0 (black), and every other byte is -1, which is 0xFF (white).
        val frame = ByteArray(size.width * size.height * 3 / 2) { i ->
            if (i < size.width * size.height && matrix.get(i % size.width, i / size.width)) 0 else -1
        }
        shadowOf(camera).invokePreviewCallback(frame)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun beeped(activity: ScanActivity) =
        (Shadow.extract(ReflectionHelpers.getField(activity, "soundPool")) as ShadowSoundPool).wasResourcePlayed(0x7f0f0000)

    @Test
    fun urlCodeBeepsOpensItAndCloses() {
        val online = open().get()
        scan(online, "http://guide.example/spot?id=7")
        assertTrue(beeped(online))
        val page = shadowOf(online).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        assertEquals("详情", page.getStringExtra("title"))
        assertEquals("http://guide.example/spot?id=7", page.getStringExtra("url"))
        assertTrue(online.isFinishing)

        // The network change is made on the shared ConnectivityManager, so the next activity built
        // scans while offline.
        shadowOf(online.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val offline = open().get()
        scan(offline, "https://guide.example/peony")
        assertEquals(NoneNetworkActivity::class.java.name, shadowOf(offline).nextStartedActivity.component!!.className)
        assertTrue(offline.isFinishing)
    }

    @Test
    fun plainTextShowsNoLinkAndStays() {
        val activity = open().get()
        scan(activity, "菏泽牡丹")
        assertEquals("没有链接", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun torchTogglesWithItsLabel() {
        val activity = open().get()
        val torch = activity.findViewById<TextView>(R.id.flash_switch)
        assertEquals("轻触点亮", torch.text.toString())
        torch.performClick()
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(activity)!!.parameters.flashMode)
        assertEquals("点击关闭", torch.text.toString())
        torch.performClick()
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(activity)!!.parameters.flashMode)
        assertEquals("轻触点亮", torch.text.toString())
    }

    @Test
    fun backClosesAndPauseAndCloseReleaseTheCamera() {
        val controller = open()
        val activity = controller.get()
        val first = camera(activity)!!
        // Pausing must release the first camera and stop its preview. Resuming opens a new camera
        // object, so it is fetched again.
        controller.pause()
        assertTrue(shadowOf(first).isReleased)
        assertFalse(shadowOf(first).isPreviewing)
        controller.resume()
        val second = camera(activity)!!
        assertTrue(shadowOf(second).isPreviewing)
        activity.findViewById<android.view.View>(R.id.back).performClick()
        assertTrue(activity.isFinishing)
        // Finishing does not itself run lifecycle callbacks here, so the controller drives pause,
        // stop and destroy before the second camera's release is checked.
        controller.pause().stop().destroy()
        assertTrue(shadowOf(second).isReleased)
    }
}
