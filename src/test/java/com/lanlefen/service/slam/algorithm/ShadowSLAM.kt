package com.lanlefen.service.slam.algorithm

import android.content.res.AssetManager
import com.lanlefen.service.network.FeatureData
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.nio.ByteBuffer

/**
 * Plain stand-in for the natives of SLAM (librgbd_slamjni, which can't be had): it logs what the
 * engine is handed and answers from it. Its map is the frames it was given (none: no map), its
 * feature the last of them with the init size and focus at the start pose, and its result's first
 * value SLAM_RESET while it holds no frame. Natives it does not shadow answer their type's default.
 */
@Implements(SLAM::class)
class ShadowSLAM {
    val calls = mutableListOf<String>()
    private val frames = mutableListOf<ByteArray>()
    private var width = 0
    private var height = 0
    private var focus = 0f

    @Implementation
    protected fun initNativeSLAM(am: AssetManager?, dir: String?, w: Int, h: Int, f: Float, imu: Boolean, trigger: Int, interval: Long): Int {
        width = w; height = h; focus = f; frames.clear()
        calls += "init $w $h $f $imu $trigger $interval"
        return 0
    }

    @Implementation
    protected fun resetNativeSLAM() { frames.clear(); calls += "reset" }

    @Implementation
    protected fun destroyNativeSLAM() { frames.clear(); calls += "destroy" }

    @Implementation
    protected fun setNativeImuData(imu: FloatArray, type: Int, index: Int, timestamp: Long) {
        calls += "imu $index ${imu.take(type)} $timestamp"
    }

    @Implementation
    protected fun processNativeSLAM(image: ByteArray, timestamp: Long, duration: Long): ByteArray? {
        frames += image.clone()
        calls += "slam ${image.toList()} $timestamp $duration"
        return null
    }

    @Implementation
    protected fun processNativeFrame(input: ByteBuffer, order: Int) {
        frames += ByteArray(input.limit()).also { input.duplicate().apply { clear() }.get(it) }
        calls += "frame ${input.limit()} $order"
    }

    @Implementation
    protected fun setRollingShutterSkew(skew: Long) { calls += "skew $skew" }

    @Implementation
    protected fun setFrame(img: ByteBuffer, format: Int, w: Int, h: Int, stride: Int, exposure: Long, timestamp: Long) {
        frames += ByteArray(img.capacity()).also { img.duplicate().apply { clear() }.get(it) }
        calls += "setFrame $format ${w}x$h $stride $exposure $timestamp"
    }

    @Implementation
    protected fun processFrameDirectlyNative() { calls += "process" }

    @Implementation
    protected fun getResult(): FloatArray =
        floatArrayOf(if (frames.isEmpty()) SLAM.SLAM_RESET.toFloat() else 0f)

    @Implementation
    protected fun addObjectNative(meta: ByteBuffer, order: Int) { calls += "addObject ${meta.remaining()} $order" }

    @Implementation
    protected fun getNativeSLAMMap(): ByteArray? =
        if (frames.isEmpty()) null else frames.reduce { a, b -> a + b }

    @Implementation
    protected fun getNativeFeature(): FeatureData? = frames.lastOrNull()?.let {
        FeatureData(width.toDouble(), height.toDouble(), it.size, it, floatArrayOf(0f, 0f, 0f, 1f, 0f, 0f, 0f),
            doubleArrayOf(width / 2.0, height / 2.0, focus.toDouble(), focus.toDouble()))
    }
}
