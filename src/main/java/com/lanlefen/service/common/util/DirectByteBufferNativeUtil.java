package com.lanlefen.service.common.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Helpers for the direct buffers shared with the native engine.
 */
public class DirectByteBufferNativeUtil {

    /**
     * The byte order code the native calls take: 0 for big endian, 1 otherwise (as SLAM.addObject
     * passes it).
     */
    public static int order(ByteBuffer buffer) {
        return buffer.order() == ByteOrder.BIG_ENDIAN ? 0 : 1;
    }

    /**
     * Copies length bytes from src at srcOffset into dst at dstOffset. Both buffers are read and
     * written through duplicates, so their own positions and limits stay as they were.
     */
    public static void copyBuffer(ByteBuffer dst, int dstOffset, ByteBuffer src, int srcOffset, int length) {
        ByteBuffer from = src.duplicate();
        // clear() resets the duplicate to the whole buffer, so offsets count from index 0, not the
        // current position.
        from.clear();
        from.position(srcOffset);
        from.limit(srcOffset + length);
        ByteBuffer to = dst.duplicate();
        to.clear();
        to.position(dstOffset);
        // Throws BufferOverflowException when dst has fewer than length bytes after dstOffset.
        to.put(from);
    }
}
