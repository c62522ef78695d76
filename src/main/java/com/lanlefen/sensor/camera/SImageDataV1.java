package com.lanlefen.sensor.camera;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One image of a frame: its pixels in a direct buffer the engine reads, and how to read them.
 */
public class SImageDataV1 {
    public ByteBuffer mImageData;
    /**
     * Zero until allocateDirect sets it to the buffer's byte size.
     */
    public int mDataSize = 0;
    public int mWidth;
    public int mHeight;
    public int mStride;
    public int mImageFormat;
    public long mTimeStamp;
    public long mExposureTime;
    public long mRollingShutterSkew;

    /**
     * Replaces the pixel buffer with a new direct buffer of size bytes in native byte order.
     */
    public void allocateDirect(int size) {
        mImageData = ByteBuffer.allocateDirect(size);
        // Native order, so multi-byte values read from Java match what native code sees.
        mImageData.order(ByteOrder.nativeOrder());
        mDataSize = size;
    }
}
