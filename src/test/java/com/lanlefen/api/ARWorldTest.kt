/*
 * Drives ARWorld through the engine. Camera images and detected nodes go in through the engine's
 * cameraImage and detect calls on the world's mWorldPtr. They are read back through update(), the
 * frame, the map and its nodes. A world delivers new images only after startUp and resume; pause
 * holds the last frame, and stop ends delivery. update returns the same frame object each time,
 * and its NV21 buffer only grows, so a smaller image replaces only the leading bytes. The running
 * world uses a 90° vertical field of view over a 4x2 view, which keeps hit tests and intrinsics
 * easy to trace.
 */
package com.lanlefen.api

import android.graphics.Rect
import android.view.MotionEvent
import android.view.Surface
import com.lanlefen.api.ARConfig.AlgorithmMode.ENABLED
import com.lanlefen.api.ARConfig.AlgorithmType.SLAM
import com.lanlefen.api.ARWorld.Parameter.OBJECT_TRACKING_INFO
import com.lanlefen.api.ARWorld.Parameter.SLAM_INFO
import com.lanlefen.api.ARWorld.Parameter.VIDEO_VERTICAL_FOV
import com.lanlefen.common.Pose
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.lanlefen.LanlefenEngine
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.nio.ShortBuffer

@RunWith(RobolectricTestRunner::class)
class ARWorldTest {
    private val context = RuntimeEnvironment.getApplication()

    /** A world set up for SLAM and ambient light, started and resumed, with a 90° camera over a 4x2 view. */
    private fun runningWorld() = ARWorld(context).apply {
        configure(ARConfig(this).apply {
            setAlgorithmMode(SLAM, ENABLED)
            setIlluminationEstimateMode(ARConfig.IlluminationEstimateMode.AMBIENT_INTENSITY)
        })
        setFloatValue(VIDEO_VERTICAL_FOV, floatArrayOf(90f))
        setDisplayGeometry(Surface.ROTATION_0, 4, 2)
        // startUp and then resume are what let update deliver new images, as the first test shows.
        startUp(SLAM, 2)
        resume()
    }

    /**
     * Without depth, passes 0 for both depth dimensions. With depth, the image is 2x2, so the
     * depth array must hold 4 samples.
     */
    private fun ARWorld.camera(timestamp: Long, width: Int, height: Int, nv21: ByteArray, depth: ShortArray? = null) =
        (if (depth == null) 0 else 2).let { LanlefenEngine.cameraImage(mWorldPtr, timestamp, width, height, nv21, it, it, depth) }

    /**
     * Reports one detected node of the given type, with its properties as name-value pairs. The
     * returned pointer is later compared with node.mNodePtr.
     */
    private fun ARWorld.detect(type: Int, vararg values: Pair<String, Any>) =
        LanlefenEngine.detect(mWorldPtr, type, mapOf(*values))

    @Test
    fun worldKeepsItsSettingsAndRunsOnlyStartedAndResumed() {
        val world = ARWorld(context)
        val images = ARReferenceImageDatabase(world)
        val objects = ARReferenceObjectDatabase(world).apply { addObject("lion", ByteArray(4).inputStream()) }
        world.configure(ARConfig(world).apply {
            setAlgorithmMode(SLAM, ENABLED)
            setAlgorithmStreamMode(SLAM, ARConfig.StreamMode.BACK_RGBD)
            setPlaneDetectingMode(ARConfig.PlaneDetectingMode.HORIZONTAL_VERTICAL)
            setIlluminationEstimateMode(ARConfig.IlluminationEstimateMode.ENVIRONMENTAL_HDR)
            setARReferenceImageDatabase(images)
            setARReferenceObjectDatabase(objects)
        })
        // The config getters return what was set, including the very same image database instance.
        with(world.config) {
            assertEquals(ENABLED, getAlgorithmMode(SLAM))
            assertEquals(ARConfig.StreamMode.BACK_RGBD, getAlgorithmStreamMode(SLAM))
            assertEquals(ARConfig.PlaneDetectingMode.HORIZONTAL_VERTICAL, getPlaneDetectingMode())
            assertEquals(ARConfig.IlluminationEstimateMode.ENVIRONMENTAL_HDR, getIlluminationEstimateMode())
            assertEquals(images, getARReferenceImageDatabase())
            assertEquals(1, getARReferenceObjectDatabase().getNumImages())
        }
        world.setIntValue(SLAM_INFO, intArrayOf(3, 4))
        world.setFloatValue(VIDEO_VERTICAL_FOV, floatArrayOf(90f))
        world.setStringValue(OBJECT_TRACKING_INFO, "lion")
        assertArrayEquals(intArrayOf(3, 4), world.getIntValue(SLAM_INFO, 0))
        assertArrayEquals(floatArrayOf(90f), world.getFloatValue(VIDEO_VERTICAL_FOV, 0), 0f)
        assertEquals("lion", world.getStringValue(OBJECT_TRACKING_INFO))

        world.setCameraTextureName(5)
        world.setDisplayGeometry(Surface.ROTATION_90, 4, 2)
        // An image sent before startUp and resume is not delivered: update gives a frame with
        // timestamp 0 and no NV21 data.
        world.camera(100, 4, 2, ByteArray(12))
        val frame = world.update()
        assertEquals(0L, frame.timestamp)
        assertNull(frame.getYUVNV21Data())
        world.startUp(SLAM, 2)
        world.resume()
        // Once resumed, update returns the same frame object, now filled with the waiting image at
        // 100. It also flags the earlier setDisplayGeometry call.
        assertSame(frame, world.update())
        assertEquals(100L, frame.timestamp)
        assertTrue(frame.hasDisplayGeometryChanged())
        world.camera(200, 4, 2, ByteArray(12))
        // While paused, update keeps the frame at 100. The image at 200 arrives only after resume,
        // and by then the geometry change has already been reported, so the flag is cleared.
        world.pause()
        assertEquals(100L, world.update().timestamp)
        world.resume()
        assertEquals(200L, world.update().timestamp)
        assertFalse(frame.hasDisplayGeometryChanged())
        // After stop, the newer image at 300 is never delivered.
        world.stop(SLAM, 2)
        world.camera(300, 4, 2, ByteArray(12))
        assertEquals(200L, world.update().timestamp)

        // The single supported camera config takes its size from the 4x2 image fed in.
        assertArrayEquals(intArrayOf(4, 2), world.supportedCameraConfigs.single().imageDimensions)
        with(ARCameraIntrinsics(world)) {
            assertArrayEquals(intArrayOf(4, 2), imageDimensions)
            // The principal point is the image centre, (4/2, 2/2).
            assertArrayEquals(floatArrayOf(2f, 1f), principalPoint, 0f)
            // 90° over 2 rows: 1 pixel from the centre is 45°
            assertArrayEquals(floatArrayOf(1f, 1f), focalLength, 1e-6f)
        }
    }

    @Test
    fun frameGivesTheCameraImageDepthHitsAndEstimatesInAGrowOnlyBuffer() {
        val world = runningWorld()
        val nv21 = ByteArray(12) { (it * 10).toByte() }
        // A 4x2 NV21 image is 8 luma bytes plus 4 interleaved chroma bytes, 12 in all. The depth's
        // top row is 1000 and its bottom row 2000.
        world.camera(7, 4, 2, nv21, shortArrayOf(1000, 1000, 2000, 2000))
        val floor = world.detect(ARWorld.PLANE_NODE, "centerPose" to Pose(floatArrayOf(0f, -1f, -1f), floatArrayOf(0f, 0f, 0f, 1f)),
            "extentX" to 2f, "extentZ" to 2f)
        val anchor = world.acquireMap().acquireNewAnchor(Pose())
        val frame = world.update()

        assertEquals(7L, frame.timestamp)
        assertArrayEquals(longArrayOf(4, 2), frame.previewSize)
        assertArrayEquals(nv21, frame.getYUVNV21Data())
        assertTrue(frame.isDepthAvailable)
        assertEquals(ARFrame.PixelFormat.DEPTH16, frame.depthImageFormat)
        assertEquals(2 to 2, frame.depthImageWidth to frame.depthImageHeight)
        // Depth is copied into a native-order direct buffer. Byte offset 4 is the third sample,
        // the first of the bottom row, so it reads 2000.
        val depth = ByteBuffer.allocateDirect(8).order(ByteOrder.nativeOrder()).also { frame.getDepthImageData(it) }
        assertEquals(2000.toShort(), depth.getShort(4))

        // the bottom middle of the view looks 45° down, onto the floor 1 m ahead
        assertEquals(floor, frame.hitTest(2f, 2f).single().node.mNodePtr)
        // A touch event at the same point, and a ray from the origin pointing down and forward,
        // both hit the same floor.
        assertEquals(floor, frame.hitTest(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2f, 2f, 0)).single().node.mNodePtr)
        assertEquals(floor, frame.hitTestRay(floatArrayOf(0f, 0f, 0f), floatArrayOf(0f, -1f, -1f)).single().node.mNodePtr)

        with(frame.getUpdatedNodes(ARPlaneNode::class.java).single()) {
            assertEquals(floor, mNodePtr)
            assertArrayEquals(floatArrayOf(0f, -1f, -1f), centerPose.mTranslation, 0f)
            assertEquals(2f to 2f, extentX to extentZ)
        }
        assertTrue(frame.getUpdatedNodes(ARImageNode::class.java).isEmpty())
        assertEquals(listOf(anchor), frame.updatedAnchors.toList())
        with(frame.illuminationEstimate) {
            assertEquals(ARIlluminationEstimate.State.VALID, state)
            // The intensity is the mean luma scaled to 0..1. The luma bytes 0, 10, ..., 70 average
            // 35, giving 35/255.
            assertEquals(35f / 255, pixelIntensity, 1e-6f)
            assertEquals(7L, timestamp)
        }
        with(frame.acquireDenseMesh()) {
            // One vertex per depth sample, 2x2 = 4, at three floats each.
            assertEquals(4 * 3, vertex.capacity())
            assertEquals(indexCount, index.capacity())
            assertEquals(4, vertexCount)
            assertEquals(ARDenseMesh.VertexFormat.POSITION_NORMAL, format)
            // unit normals, facing the camera from the depth surface (nearer on the top row)
            val n = normal.apply { rewind() }.let { b -> FloatArray(12).also { b.get(it) } }
            for (i in 0 until 12 step 3) {
                assertEquals(1f, n[i] * n[i] + n[i + 1] * n[i + 1] + n[i + 2] * n[i + 2], 1e-5f)
                assertTrue(n[i + 1] < 0 && n[i + 2] > 0)
            }
        }
        // The frame's camera points back at the frame that owns it.
        assertSame(frame, frame.camera.mFrame)
        // A 2x2 image needs only 6 bytes. The frame keeps its 12-byte buffer, so the first 6 bytes
        // become 2 and the old tail stays.
        world.camera(8, 2, 2, ByteArray(6) { 2 })
        world.update()
        assertArrayEquals(ByteArray(6) { 2 } + nv21.copyOfRange(6, 12), frame.getYUVNV21Data())
    }

    @Test
    fun mapHoldsEachNodeClassAndAnchorsKeepTheirPoseUntilDetached() {
        val world = runningWorld()
        val pose = Pose(floatArrayOf(1f, 2f, 3f), floatArrayOf(0f, 0.6f, 0f, 0.8f))
        // planeType 2 reads back as VERTICAL below. A polygon given as a float array comes back as
        // an equal FloatBuffer.
        world.detect(ARWorld.PLANE_NODE, "planeType" to 2, "polygon" to floatArrayOf(1f, 2f, 3f, 4f))
        world.detect(ARWorld.IMAGE_NODE, "name" to "gate", "index" to 1, "centerPose" to pose, "extentX" to 0.5f)
        world.detect(ARWorld.OBJECT_NODE, "extentY" to 1.5f, "name" to "lion", "extentZ" to 0.5f)
        // These codes read back as THUMBS_UP, LEFT_HAND and PALM. The landmark floats are x, y
        // pairs.
        world.detect(ARWorld.HAND_GESTURE_NODE, "handRect" to intArrayOf(1, 2, 3, 4), "landMark2DPoints" to floatArrayOf(1f, 2f, 3f, 4f),
            "handGestureType" to 2, "handSide" to 1, "handTowards" to 0, "palmCenter" to floatArrayOf(1f, 2f, 3f))
        world.detect(ARWorld.FACE_MESH_NODE, "vertices" to floatArrayOf(0.5f, 1f, 2f))
        world.detect(ARWorld.BODY_DETECT_NODE, "skeletonPoint2dArray" to floatArrayOf(1f, 2f, 3f, 4f))
        val map = world.acquireMap()

        val plane = map.getAllNodes(ARPlaneNode::class.java).single()
        assertEquals(ARPlaneNode.PlaneType.VERTICAL, plane.planeType)
        assertEquals(FloatBuffer.wrap(floatArrayOf(1f, 2f, 3f, 4f)), plane.polygon)
        assertNull(plane.subsumedBy)
        with(map.getAllNodes(ARImageNode::class.java).single()) {
            assertEquals(listOf("gate", 1, 0.5f), listOf(name, index, extentX))
            assertArrayEquals(floatArrayOf(1f, 2f, 3f), centerPose.mTranslation, 0f)
        }
        with(map.getAllNodes(ARObjectNode::class.java).single()) {
            assertEquals(listOf("lion", 1.5f, 0.5f), listOf(name, extentY, extentZ))
        }
        with(map.getAllNodes(ARHandGestureNode::class.java).single()) {
            assertEquals(Rect(1, 2, 3, 4), handRect)
            assertEquals(ARHandGestureNode.HandGestureType.THUMBS_UP, handGestureType)
            assertEquals(ARHandGestureNode.HandSide.LEFT_HAND to ARHandGestureNode.HandTowards.PALM, handSide to handTowards)
            assertEquals("(1.0, 2.0, 3.0)", palmCenter.toString())
            // Each 2D landmark pair gains z = 0 when read back as a point.
            assertEquals("[(1.0, 2.0, 0.0), (3.0, 4.0, 0.0)]", getGetLandMark2DPoints().contentToString())
        }
        assertEquals(FloatBuffer.wrap(floatArrayOf(0.5f, 1f, 2f)), map.getAllNodes(ARFaceMeshNode::class.java).single().vertices)
        val body = map.getAllNodes(ARBodyDetectNode::class.java).single()
        assertEquals(listOf(1f to 2f, 3f to 4f), body.skeletonPoint2dArray.map { it.x to it.y })
        // Lookup is by exact class: asking for the base ARNode class finds none of the six nodes.
        assertTrue(map.getAllNodes(ARNode::class.java).isEmpty())

        val anchors = listOf(map.acquireNewAnchor(pose), plane.createAnchor(pose))
        for (anchor in anchors) {
            // The quaternion goes in slots 0 to 3 and the translation in 4 to 6, by the offsets
            // passed.
            val raw = FloatArray(7).also { anchor.pose.getRotationQuaternion(it, 0); anchor.pose.getTranslation(it, 4) }
            // Anchors made from the map and from a plane both keep the exact pose they were given.
            assertArrayEquals(floatArrayOf(0f, 0.6f, 0f, 0.8f, 1f, 2f, 3f), raw, 0f)
            assertEquals(ARTrackingState.SUCCESS, anchor.trackingState)
        }
        // Detaching stops the anchor and drops it from allAnchors, while the other anchor remains.
        anchors[0].detach()
        assertEquals(ARTrackingState.STOPPED, anchors[0].trackingState)
        assertEquals(listOf(anchors[1]), map.allAnchors.toList())
        // Pause marks both tracked anchors and nodes LOST, and resume returns the plane to
        // SUCCESS.
        world.pause()
        assertEquals(listOf(ARTrackingState.LOST, ARTrackingState.LOST), listOf(anchors[1].trackingState, plane.trackingState))
        world.resume()
        assertEquals(ARTrackingState.SUCCESS, plane.trackingState)
    }

    @Test
    fun mapGivesTheFoundPlanesAsOneMeshInTheWorld() {
        val world = runningWorld()
        val map = world.acquireMap()
        // With no planes found yet, the combined mesh is empty.
        assertEquals(0 to 0, map.allPlanesVertexCount to map.allPlanesIndexCount)
        // a 2 m square floor 1 m down and 2 m ahead and a triangle about the origin; an image is no plane
        world.detect(ARWorld.PLANE_NODE, "centerPose" to Pose(floatArrayOf(0f, -1f, -2f), floatArrayOf(0f, 0f, 0f, 1f)),
            "polygon" to floatArrayOf(-1f, -1f, 1f, -1f, 1f, 1f, -1f, 1f))
        world.detect(ARWorld.PLANE_NODE, "polygon" to floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f))
        world.detect(ARWorld.IMAGE_NODE, "polygon" to floatArrayOf(0f, 0f, 1f, 0f, 0f, 1f))
        // 4 + 3 = 7 vertices. The square fans into 2 triangles (6 indices) and the triangle adds
        // 3, making 9. The image node's polygon is not counted.
        assertEquals(7 to 9, map.allPlanesVertexCount to map.allPlanesIndexCount)
        // Each polygon fans from its first vertex, offset by the vertices before it: 0,1,2 and
        // 0,2,3 for the square, then 4,5,6 for the triangle.
        assertEquals(ShortBuffer.wrap(shortArrayOf(0, 1, 2, 0, 2, 3, 4, 5, 6)), map.allPlanesIndexArray)
        // Each polygon point (x, z) is placed at y 0 and then moved by the centre pose. For
        // example, (-1,-1) plus centre (0,-1,-2) gives (-1,-1,-3). The triangle has no centre pose
        // given, so its points stay where they were placed.
        assertEquals(FloatBuffer.wrap(floatArrayOf(-1f, -1f, -3f, 1f, -1f, -3f, 1f, -1f, -1f, -1f, -1f, -1f,
            0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f)), map.allPlanesVertexArray)
    }

    @Test
    fun codesLookUpTheirConstantsAndUnlistedOnesGiveNull() {
        fun check(type: Class<*>, unlisted: Int) {
            // The code lives in whichever public field the enum declares, mIndex or nativeCode.
            val code = type.fields.first { it.name == "mIndex" || it.name == "nativeCode" }
            val lookup = type.getMethod("fromNumber", Int::class.java)
            // Every constant's own code must map back to that same constant, and the one unlisted
            // code must give null.
            type.enumConstants.forEach { assertSame(it, lookup.invoke(null, code.getInt(it))) }
            assertNull(lookup.invoke(null, unlisted))
        }
        check(ARConfig.AlgorithmType::class.java, 10)
        check(ARFrame.PixelFormat::class.java, 5)
        check(ARTrackingState::class.java, 3)
        check(ARAnchor.CloudAnchorState::class.java, -10)
    }
}
