/*
 * Tests cloud anchor hosting and resolving against a local ArCloudServer that the whole class
 * shares. Calls go directly through SLAM.hostAnchor and resolveAnchor, and through
 * SLAMProcesserMulEdition commands 105 and 106, whose answers arrive in Replies. Requests are
 * built with layout. Replies are read as status ints followed by two length-prefixed ids or seven
 * pose floats. The last test maps each failure to its code, including a stopped server, which it
 * then restarts on the same port.
 */
package com.lanlefen.service.slam.algorithm

import arcloud.server.ArCloudServer
import com.lanlefen.service.common.util.StringUtil
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.URI
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class CloudAnchorTest {
    companion object {
        private val server = ArCloudServer(mapOf("key" to "secret"))
        private var port = 0

        @JvmStatic @BeforeClass
        fun startServer() {
            // Port 0 lets the server pick a free port; the port is kept so the server can come
            // back at the same url.
            val url = server.start(0)
            port = URI(url).port
            System.setProperty("arcloud.url", url)
        }

        @JvmStatic @AfterClass
        fun stopServer() = server.stop()
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Seven floats; the last four have unit length, since 0.6² + 0.8² = 1.
     */
    private val pose = arrayOf(1f, 2f, 3f, 0f, 0f, 0.6f, 0.8f)
    /**
     * Package, fingerprint, then the key and secret the server was built with.
     */
    private val header = arrayOf("com.app", "fingerprint", "key", "secret")

    // a SLAM that has seen one frame, so its engine has a map and a feature
    private fun slam() = SLAM(app.assets, "/data").apply {
        initSLAM(app.assets, "/data", "com.app", 4, 2, 500f, true, 2000, 0)
        processFrame(ByteBuffer.wrap(ByteArray(12) { it.toByte() }))
    }

    private fun started(replies: Replies) = SLAMProcesserMulEdition(app, "/data").apply {
        doAction(100, layout(0x3A3B, 1, 12, 4, 2, 0, 0, 500f, 0, 0, 0, 0, 2000, 0, 0, 1, 1, 0, 0, 0, 2000), replies)
        doAction(102, ByteBuffer.allocate(0), replies)
        processFrame(ByteBuffer.wrap(ByteArray(12)))
        // Clears the answers to setup so that each test sees only its own replies.
        replies.got.clear()
    }

    /**
     * Two length-prefixed strings read in turn: the anchor id, then the map id.
     */
    private fun ids(reply: ByteBuffer) = listOf(StringUtil.getStringFromByteBuffer(reply), StringUtil.getStringFromByteBuffer(reply))

    private fun host(slam: SLAM, vararg request: Any): List<String> {
        val reply = slam.hostAnchor(layout(*request)).rewind() as ByteBuffer
        assertEquals(listOf(0, 2), listOf(reply.int, reply.int))
        return ids(reply)
    }

    private fun resolve(slam: SLAM, anchorId: String, vararg header: String): List<Any> {
        val reply = slam.resolveAnchor(layout(0, anchorId, *header)).rewind() as ByteBuffer
        // Two status ints, then every remaining 4-byte float, so a failure gives a two-element
        // list.
        return listOf(reply.int, reply.int) + List(reply.remaining() / 4) { reply.float }
    }

    @Test
    fun hostAnchorRepliesServersAnchorAndMapIds() {
        val slam = slam()
        val (anchorId, mapId) = host(slam, 0, 0, *pose, *header)
        // A 1 followed by a map id adds to that map: the map id stays the same and the anchor id
        // is new.
        val (newAnchorId, sameMapId) = host(slam, 0, 1, mapId, *pose, *header)
        assertEquals(mapId, sameMapId)
        assertNotEquals(anchorId, newAnchorId)

        val replies = Replies()
        started(replies).doAction(105, layout(0x3A3B, 0, 1, mapId, *pose, *header), replies)
        val reply = replies.got.single()
        // Processer replies put an extra leading 0xABCD before the same status pair and ids.
        assertEquals(listOf(0xABCD, 0, 2), listOf(reply.int, reply.int, reply.int))
        assertEquals(mapId, ids(reply)[1])
    }

    @Test
    fun resolveAnchorGetsHostedPose() {
        val slam = slam()
        val anchorId = host(slam, 0, 0, *pose, *header)[0]
        assertEquals(listOf(0, 2, *pose), resolve(slam, anchorId, *header))

        val replies = Replies()
        started(replies).doAction(106, layout(0x3A3B, 0, anchorId, *header), replies)
        val reply = replies.got.single()
        assertEquals(listOf(0xABCD, 0, 2, *pose), listOf(reply.int, reply.int, reply.int) + List(7) { reply.float })
    }

    @Test
    fun cloudErrorsMapToCodes() {
        val blank = SLAM(app.assets, "/data")
        // A SLAM that was never initialised can't host (-5) or resolve (-11).
        assertEquals(listOf(0, -5), codes(blank.hostAnchor(layout(0, 0, *pose, *header))))
        assertEquals(listOf(0, -11), resolve(blank, "none", *header))
        val slam = slam()
        val anchorId = host(slam, 0, 0, *pose, *header)[0]
        assertEquals(listOf(0, -5), codes(slam.hostAnchor(layout(0, 1, "unknown", *pose, *header))))
        assertEquals(listOf(0, -6), resolve(slam, "unknown", *header))
        // A wrong secret and an unknown key both give -2.
        assertEquals(listOf(0, -2), resolve(slam, anchorId, "com.app", "fingerprint", "key", "wrong"))
        assertEquals(listOf(0, -2), codes(slam.hostAnchor(layout(0, 0, *pose, "com.app", "fingerprint", "other", "secret"))))
        val replies = Replies()
        val processer = started(replies)
        server.stop()
        try {
            // With the server down, both the direct call and the processer report -3.
            assertEquals(listOf(0, -3), resolve(slam, anchorId, *header))
            processer.doAction(105, layout(0x3A3B, 0, 0, *pose, *header), replies)
            assertEquals(listOf(0xABCD, 0, -3), replies.got.single().let { listOf(it.int, it.int, it.int) })
        } finally {
            // Restarted in finally so that later tests in the class still reach the server.
            server.start(port)
        }
    }

    private fun codes(reply: ByteBuffer) = (reply.rewind() as ByteBuffer).let { listOf(it.int, it.int) }
}
