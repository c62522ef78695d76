/*
 * Checks the two SLAM command processers and SLAM itself against ShadowSLAM, whose calls list
 * records each engine call as text. SLAMProcesser takes byte-array commands and returns status
 * codes. SLAMProcesserMulEdition takes ByteBuffer commands and answers through Replies. Each test
 * drives a command order and compares the recorded calls, so the expected lists show which
 * commands and frames reach the engine, and in what order.
 */
package com.lanlefen.service.slam.algorithm

import com.lanlefen.sensor.camera.SImageDataV1
import com.lanlefen.sensor.camera.SImageDataV2
import com.lanlefen.sensor.camera.SImageV1
import com.lanlefen.service.common.util.StringUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import standin.lanlefen.ShadowSLAM
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class SlamServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The shadow behind a SLAM object; its calls list is what the tests compare.
     */
    private fun engine(slam: SLAM) = Shadow.extract<ShadowSLAM>(slam)

    // a 4x2 frame: version, length, 12 image bytes, frame and image times, IMU samples of tags 0 and 2
    private val frame = layout(0xFF1, 12, ByteArray(12) { it.toByte() }, 100L, 90L, 2,
        0, 1f, 2f, 3f, 4f, 5f, 6f, 91L, 2, 7f, 8f, 9f, 92L)

    // init settings: magic, version, image len, 4x2, depth and cloud len, focus, tof w/h/len/x,
    // mode, distance, light, pose, camera pose, feature points, object tracking, exif, dense mode
    private fun settings(magic: Int = 0x3A3B) = layout(magic, 1, 12, 4, 2, 0, 0, 500f, 0, 0, 0, 0,
        2000, 0, 0, 1, 1, 0, 1, 0, 2000)

    @Test
    fun processerRunsCommandsAndHandsFramePartsToSlam() {
        val processer = SLAMProcesser(app.assets, "/data")
        // Command 5 takes the package name as a length-prefixed string.
        assertEquals(0, processer.doAction(5, layout("com.app").array()))
        assertEquals("com.app", processer.mPackageName)
        assertEquals(0, processer.doAction(0, layout(4, 2, 500f).array()))
        assertEquals(0, processer.doAction(2, ByteArray(0)))
        assertNull(processer.processFrame(frame))
        // The IMU samples go first, each with its own time. The image follows, with image time 90
        // before frame time 100.
        assertEquals(listOf("init 4 2 500.0 false 2000 0", "imu 0 [1.0, 2.0, 3.0, 4.0, 5.0, 6.0] 91",
            "imu 2 [7.0, 8.0, 9.0] 92", "slam [0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11] 90 100"),
            engine(SLAMProcesser.mSLAM).calls)
    }

    @Test
    fun processerRefusesCommandsAndFramesOutOfTurn() {
        val processer = SLAMProcesser(app.assets, "/data")
        // Commands 1 to 3 return -3 before init, and an unknown command returns 1.
        for (command in 1..3) assertEquals(-3, processer.doAction(command, ByteArray(0)))
        assertEquals(1, processer.doAction(9, ByteArray(0)))
        processer.doAction(0, layout(4, 2, 500f).array())
        // After init but before command 2, a frame reaches no engine call.
        assertNull(processer.processFrame(frame))
        processer.doAction(2, ByteArray(0))
        // A frame with version 0xFF2 and no bytes is dropped as well.
        assertNull(processer.processFrame(layout(0xFF2, 12)))
        processer.doAction(1, ByteArray(0))
        processer.processFrame(frame)
        processer.doAction(0, layout(4, 2, 500f).array())
        // No frame in this test produces a slam call. Between the two inits, the engine sees reset
        // and then destroy.
        assertEquals(listOf("init 4 2 500.0 false 2000 0", "reset", "destroy", "init 4 2 500.0 false 2000 0"),
            engine(SLAMProcesser.mSLAM).calls)
    }

    @Test
    fun mulEditionRunsCommandsAndRepliesThroughSharedMemory() {
        val processer = SLAMProcesserMulEdition(app, "/data")
        val replies = Replies()
        processer.doAction(4, layout("com.app", "1.0"), replies)
        processer.doAction(100, settings(), replies)
        processer.doAction(102, ByteBuffer.allocate(0), replies)
        processer.processFrame(ByteBuffer.allocate(8))
        processer.doAction(602, ByteBuffer.allocate(6), replies)
        processer.doAction(101, ByteBuffer.allocate(0), replies)
        processer.processFrame(ByteBuffer.allocate(8))
        processer.doAction(103, ByteBuffer.allocate(0), replies)
        assertEquals("com.app 1.0", processer.mPackageName + " " + processer.mVersionNmae)
        // Only one answer is sent, and it is 32 bytes long.
        assertEquals(listOf(32), replies.got.map { it.capacity() })
        // The image length 12 from settings reaches init, and the 6-byte buffer of command 602
        // becomes addObject. The frame sent after 101 never reaches the engine.
        assertEquals(listOf("init 4 2 500.0 true 2000 12", "frame 8 0", "addObject 6 0", "reset", "destroy"),
            engine(SLAMProcesserMulEdition.mSLAM).calls)
        // After 103, the processer counts as neither initialised nor started.
        assertEquals(listOf(false, false), listOf(processer.mSLAMInit, processer.mSLAMStart))
    }

    @Test
    fun mulEditionRefusesWorkBeforeInit() {
        val processer = SLAMProcesserMulEdition(app, "/data")
        val replies = Replies()
        // 0x3A3C differs from the 0x3A3B the other tests use, so these settings are refused.
        processer.doAction(100, settings(0x3A3C), replies)
        processer.doAction(102, ByteBuffer.allocate(0), replies)
        processer.processFrame(ByteBuffer.allocate(8))
        processer.doAction(105, layout(0x3A3B), replies)
        processer.doAction(106, layout(0x3A3B), replies)
        // Commands 105 and 106 still answer, each with -11.
        assertEquals(listOf(listOf(0xABCD, 0, -11), listOf(0xABCD, 0, -11)), replies.got.map { listOf(it.int, it.int, it.int) })
        // Nothing reaches the engine, not even the frame sent after 102.
        assertEquals(emptyList<String>(), engine(SLAMProcesserMulEdition.mSLAM).calls)
    }

    @Test
    fun slamCopiesFramesAndHandsEngineTheStreamsItReads() {
        val slam = SLAM(app.assets, "/data")
        slam.initSLAM(app.assets, "/data", "com.app", 4, 2, 500f, true, 2000, 0)
        val frame = ByteBuffer.allocateDirect(8).order(ByteOrder.nativeOrder()).putLong(0x0807060504030201)
        slam.processFrame(frame)
        // processFrame leaves the caller's buffer position where it was.
        assertEquals(8, frame.position())
        // The copy starts at index 0 even though the buffer's position is 8 after putLong.
        assertEquals(0x0807060504030201, slam.mCopyBuffer.getLong(0))
        fun image(type: Int, vararg formats: Int) = SImageV1().apply {
            mCameraStreamType = type
            for (format in formats) mImageDataList.add(SImageDataV1().apply {
                allocateDirect(12); mImageFormat = format; mWidth = 4; mHeight = 2; mStride = 4
                mTimeStamp = 7; mExposureTime = 3; mRollingShutterSkew = 5
            })
            mImageData2List.add(SImageDataV2())
        }
        slam.processFrameDirectly(null)
        slam.processFrameDirectly(image(2000, 35, 35))
        slam.processFrameDirectly(image(2100, 35))
        slam.processFrameDirectly(image(2100, 35, 1004))
        slam.processFrameDirectly(image(1))
        // setFrame shows format, size, stride, exposure 3 and timestamp 7; skew 5 comes from
        // mRollingShutterSkew.
        assertEquals(listOf("init 4 2 500.0 true 2000 0", "frame 8 1", "skew 5", "setFrame 35 4x2 4 3 7", "process",
            "setFrame 35 4x2 4 3 7", "setFrame 1004 4x2 4 3 7", "process", "process"), engine(slam).calls)
        val answer = layout("菏泽", "")
        // 菏泽 is 2 characters but 6 UTF-8 bytes, so its length prefix is 6.
        assertEquals(listOf("菏泽", ""), listOf(StringUtil.getStringFromByteBuffer(answer), StringUtil.getStringFromByteBuffer(answer)))
        // Both strings are read back, with no bytes left over.
        assertEquals(0, answer.remaining())
    }
}
