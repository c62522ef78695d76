/*
 * Runs the camera classes against fake Robolectric cameras. addCamera registers characteristics,
 * and the FramePlanes shadow supplies the image planes. Each frame is posted to a reader's
 * surface, then pushed through the background and image-process loopers to the frame callback.
 * Frames go in as YUV planes with interleaved chroma and must come out as NV21. Other tests check
 * that closing releases the device and leaves the open/close lock with one permit, and that the
 * TOF camera takes its depth size from a vendor calibration blob.
 */
package com.lanlefen.sensor.camera

import android.content.Context
import android.graphics.ImageFormat.PRIVATE
import android.graphics.ImageFormat.YUV_420_888
import android.hardware.camera2.CameraCharacteristics.*
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.params.*
import android.media.Image
import android.media.ImageReader
import android.util.SizeF
import java.nio.ByteBuffer
import java.nio.ByteOrder
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.*

private fun luma(w: Int, h: Int) = ByteArray(w * h) { (it * 7).toByte() }
private fun chroma(w: Int, h: Int) = ByteArray(w * h / 2) { (it * 13 + 5).toByte() }

/** Hands in the planes (semi-planar YUV_420_888) that the host's reader images lack. */
@Implements(className = "android.media.ImageReader\$SurfaceImage")
class FramePlanes : ShadowImageReader.ShadowSurfaceImage() {
    @Implementation
    protected fun getPlanes(): Array<Image.Plane> {
        val w = getWidth(); val uv = chroma(w, getHeight())
        // The Y plane has pixel stride 1. The U and V planes are views one byte apart over the
        // same chroma array, each with pixel stride 2 and one byte shorter than the array, so U
        // reads the even indexes and V the odd ones.
        return arrayOf(plane(w, 1, ByteBuffer.wrap(luma(w, getHeight()))),
            plane(w, 2, ByteBuffer.wrap(uv, 0, uv.size - 1).slice()), plane(w, 2, ByteBuffer.wrap(uv, 1, uv.size - 1).slice()))
    }
    private fun plane(stride: Int, px: Int, data: ByteBuffer) = object : Image.Plane() {
        override fun getRowStride() = stride
        override fun getPixelStride() = px
        override fun getBuffer() = data
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FramePlanes::class])
class CameraTest {
    private val app = RuntimeEnvironment.getApplication()
    private val frames = mutableListOf<SImageV1>()

    private fun addCamera(id: String, facing: Int, w: Int, h: Int): ShadowCameraCharacteristics {
        val chars = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(app.getSystemService(Context.CAMERA_SERVICE) as CameraManager).addCamera(id, chars)
        return shadowOf(chars).apply {
            set(LENS_FACING, facing)
            set(LENS_INFO_AVAILABLE_FOCAL_LENGTHS, floatArrayOf(2f, 3f))
            set(SENSOR_INFO_PHYSICAL_SIZE, SizeF(6f, 4f))
            set(SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMap(
                arrayOf(StreamConfiguration(YUV_420_888, w, h, false), StreamConfiguration(PRIVATE, w, h, false)),
                arrayOf(), arrayOf(), null, null, null, null, null, null, null, null, null, null, null, null, null, null, false))
        }
    }

    private fun startPreview(cam: CameraFoundation) {
        // Frames may be handed on from the image-process thread, so the list is only touched under
        // its own lock.
        cam.mFrameCallback = CameraFoundation.FrameCallback { synchronized(frames) { frames += it } }
        cam.startPreview()
        // Idling the background looper lets the open and session callbacks run before mState is
        // checked.
        shadowOf(cam.mBackgroundThread.looper).idle()
        assertEquals(0, cam.mState)
    }

    /** The device writes a frame; returns the frames handed on so far. */
    private fun frame(cam: CameraFoundation, reader: ImageReader): List<SImageV1> {
        // Drawing an empty canvas onto the reader's surface queues one image.
        reader.surface.run { unlockCanvasAndPost(lockCanvas(null)) }
        shadowOf(cam.mBackgroundThread.looper).idle()
        shadowOf(cam.mImageProcessThread.looper).idle()
        return synchronized(frames) { frames.toList() }
    }

    private fun assertCloseReleasesTheDevice(cam: CameraFoundation) {
        // The device is kept before closing, since closing may clear the field.
        val device = cam.mCameraDevice
        cam.closeCamera()
        // A closed CameraDevice throws IllegalStateException on any new request.
        assertThrows(IllegalStateException::class.java) { device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD) }
    }

    private fun assertNv21(data: SImageDataV1, w: Int, h: Int) {
        assertEquals(listOf(w, h, w, 1000), listOf(data.mWidth, data.mHeight, data.mStride, data.mImageFormat))
        val uv = chroma(w, h)
        // NV21 keeps the luma, then swaps each chroma pair: uv[0] and uv[1] trade places because 0
        // xor 1 is 1.
        val nv21 = luma(w, h) + ByteArray(uv.size) { uv[it xor 1] }
        // Reads the whole buffer from index 0 through a duplicate, leaving the frame's own
        // position and limit alone.
        assertArrayEquals(nv21, ByteArray(nv21.size).also { data.mImageData.duplicate().apply { clear() }.get(it) })
    }

    @Test
    fun doubleStreamCameraPreviewsTheBackCameraAndHandsOnNv21Frames() {
        addCamera("0", LENS_FACING_FRONT, 640, 480)
        addCamera("1", LENS_FACING_BACK, 640, 480)
        val cam = DoubleStreamCamera(app, 1).apply { openCamera() }
        assertEquals("1", cam.mCameraDevice.id)
        // 90 degrees equals 2·atan(6 / (2·3)): the 6 mm sensor width over the 3 mm focal length.
        assertEquals(90f, cam.mFovH, 0.001f)
        startPreview(cam)

        assertEquals(0, frame(cam, cam.mImageReader).size) // frames wait for command 2
        cam.doCommand(2, null)
        val image = frame(cam, cam.mImageReader).single()
        assertEquals(2002, image.mCameraStreamType)
        assertNv21(image.mImageDataList.single(), 640, 480)
        cam.doCommand(1, null)
        // After command 1, a new frame is no longer handed on, so the count stays at one.
        assertEquals(1, frame(cam, cam.mImageReader).size)
    }

    @Test
    fun doubleStreamCameraCloseReleasesTheDevice() {
        addCamera("1", LENS_FACING_BACK, 640, 480)
        val cam = DoubleStreamCamera(app, 1).apply { openCamera() }
        assertCloseReleasesTheDevice(cam)
    }

    @Test
    fun stereoCameraPreviewsCamera1AndHandsOnNv21Frames() {
        addCamera("1", LENS_FACING_FRONT, 1280, 400)
        val cam = StereoCamera(app, 0).apply { openCamera() }
        assertEquals("1", cam.mCameraDevice.id)
        assertEquals(96.3372f, cam.mFovH, 0f)
        startPreview(cam)

        val image = frame(cam, cam.mImageReader).single()
        assertEquals(2200, image.mCameraStreamType)
        assertNv21(image.mImageDataList.single(), 1280, 400)
        cam.doCommand(1, null)
        assertEquals(1, frame(cam, cam.mImageReader).size)
    }

    @Test
    fun stereoCameraCloseBeforePreviewClosesTheDeviceAndCallbacksAfterOpenKeepOneLockPermit() {
        addCamera("1", LENS_FACING_FRONT, 1280, 400)
        val cam = StereoCamera(app, 0).apply { openCamera() }
        assertCloseReleasesTheDevice(cam)
        assertNull(cam.mBackgroundThread)
        // Closing before any preview still gives back the open/close lock.
        assertEquals(1, cam.mCameraOpenCloseLock.availablePermits())

        val disconnected = StereoCamera(app, 0).apply { openCamera() }
        shadowOf(app.getSystemService(Context.CAMERA_SERVICE) as CameraManager).triggerDisconnect()
        // The disconnect callback runs on the background looper. Afterwards the device field is
        // cleared and the lock permit is returned.
        shadowOf(disconnected.mBackgroundThread.looper).idle()
        assertNull(disconnected.mCameraDevice)
        assertEquals(1, disconnected.mCameraOpenCloseLock.availablePermits())
    }

    @Test
    fun oppoTofCameraReadsItsDepthSizeFromTheCalibrationAndClosesBeforePreview() {
        // Little-endian ints: 180 at byte 6324 and 240 at byte 6328 of a 6400-byte blob.
        val calibration = ByteBuffer.allocate(6400).order(ByteOrder.LITTLE_ENDIAN).putInt(6324, 180).putInt(6328, 240).array()
        addCamera("5", LENS_FACING_BACK, 1800, 1080).set(Key("oppo.tof.dual.calibration", ByteArray::class.java), calibration)
        val cam = OPPOTOFCamera(app).apply { openCamera() }
        assertEquals("5", cam.mCameraDevice.id)
        // The width comes from offset 6328 and the height from offset 6324.
        assertEquals(listOf(240, 180), listOf(cam.mDepthWidth, cam.mDepthHeight))
        assertCloseReleasesTheDevice(cam)
        assertEquals(1, cam.mCameraOpenCloseLock.availablePermits())
    }
}
