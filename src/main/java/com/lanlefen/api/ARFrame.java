/*
 * Wraps a native frame pointer owned by an ARWorld and exposes per-frame data: camera, timestamps,
 * preview size, depth and NV21 images, updated anchors and nodes, hit tests and UV transforms.
 * Most methods pass the world and frame pointers to a native call and wrap the results. One
 * ARCamera and one ARIlluminationEstimate are kept per frame and reused, and the NV21 array is
 * kept and only grows. The native frame is destroyed in finalize.
 */
package com.lanlefen.api;

import android.view.MotionEvent;

import com.lanlefen.common.Util;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ARFrame {

    public enum PixelFormat {
        UNKNOWN(-1),
        LUMINANCE8(0),
        RG16(1),
        RGB24(2),
        RGBA32(3),
        DEPTH16(4),
        YUV_NV21(1000);
        public final int nativeCode;

        PixelFormat(int code) {
            nativeCode = code;
        }

        /**
         * Returns null for an unmatched code; -1 maps to UNKNOWN, not to null.
         */
        public static PixelFormat fromNumber(int number) {
            for (PixelFormat item : PixelFormat.values()) {
                if (item.nativeCode == number) {
                    return item;
                }
            }
            return null;
        }
    }

    public enum QueryMode {
        POLYGON_ONLY(0),
        POLYGON_AND_HORIZONPLANE(1),
        POLYGON_PERSISTENCE(2);

        public final int nativeCode;

        QueryMode(int code) {
            nativeCode = code;
        }

        public static QueryMode fromNumber(int number) {
            for (QueryMode item : QueryMode.values()) {
                if (item.nativeCode == number) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * With a null world or a zero world pointer, mFramePtr stays 0, yet the illumination estimate
     * is still built with that world.
     */
    public ARFrame(ARWorld world) {
        mWorld = world;
        mFramePtr = 0;
        if ((mWorld != null) && (mWorld.mWorldPtr != 0)) {
            mFramePtr = arCreateFrame(mWorld.mWorldPtr);
        }
        mIlluminationEstimate = new ARIlluminationEstimate(mWorld);
    }

    private void createImageBuffer() {
        long[] prevSize = arGetPreviewSize(mWorld.mWorldPtr, mFramePtr);
        // NV21 takes 1.5 bytes per pixel, and the product is in long to avoid int overflow before
        // the cap check. For example, 1920 by 1080 gives 2073600 times 3 over 2, which is 3110400
        // bytes.
        long imageSize = prevSize[0] * prevSize[1] * 3 / 2;
        // The cap is 36 MiB. A larger frame drops the buffer, so no image is copied into it.
        if (imageSize > IMAGE_BUFFER_MAX) {
            Util.LOGI("frame size over flow " + imageSize);
            mYUVImageData = null;
            mYUVImageDataLength = 0;
            return;
        }
        // The array only grows. A later 640 by 480 frame (460800 bytes) reuses the 3110400-byte
        // array, and the length field keeps the larger size.
        if (imageSize > mYUVImageDataLength) {
            mYUVImageData = null;
            mYUVImageData = new byte[(int) imageSize];
            mYUVImageDataLength = (int) imageSize;
        }
    }

    /**
     * The native pointer is wrapped even when it is 0, and ARDenseMesh then skips freeing it.
     */
    public ARDenseMesh acquireDenseMesh() {
        long meshPtr = arAcquireDenseMesh(mWorld.mWorldPtr, mFramePtr);
        return new ARDenseMesh(mWorld, meshPtr);
    }

    public ARPointCloud acquirePointCloud() {
        long ptPtr = arAcquirePointCloud(mWorld.mWorldPtr, mFramePtr);
        return new ARPointCloud(mWorld, ptPtr);
    }

    @Override
    public void finalize() throws Throwable {
        if (0 != mFramePtr) {
            arDestroyFrame(mFramePtr);
            mFramePtr = 0;
        }
        super.finalize();
    }

    /**
     * Made on first use, so later calls return the same camera.
     */
    public ARCamera getCamera() {
        if (mCamera == null) {
            mCamera = new ARCamera(mWorld, this);
        }
        return mCamera;
    }

    public void getDepthImageData(ByteBuffer buf) {
        arGetDepthImageData(mWorld.mWorldPtr, mFramePtr, buf);
    }

    public PixelFormat getDepthImageFormat() {
        int mode = arGetDepthImageFormat(mWorld.mWorldPtr, mFramePtr);
        return PixelFormat.fromNumber(mode);
    }

    public int getDepthImageHeight() {
        return arGetDepthImageHeight(mWorld.mWorldPtr, mFramePtr);
    }

    public int getDepthImageWidth() {
        return arGetDepthImageWidth(mWorld.mWorldPtr, mFramePtr);
    }

    /**
     * The native call refills the one estimate object made in the constructor, so earlier returned
     * references see the new values too.
     */
    public ARIlluminationEstimate getIlluminationEstimate() {
        arGetIlluminationEstimate(
                mWorld.mWorldPtr, mFramePtr, mIlluminationEstimate.mIlluminationEstimatePtr);
        return mIlluminationEstimate;
    }

    public long[] getPreviewSize() {
        return arGetPreviewSize(mWorld.mWorldPtr, mFramePtr);
    }

    public long getTimestamp() {
        return arGetTimestamp(mWorld.mWorldPtr, mFramePtr);
    }

    public Collection<ARAnchor> getUpdatedAnchors() {
        long[] ptrs = arGetUpdatedAnchors(mWorld.mWorldPtr, mFramePtr);
        return mWorld.anchorsToCollection(ptrs);
    }

    public <T extends ARNode> Collection<T> getUpdatedNodes(Class<T> filterType) {
        // get updated Node list with filter
        long[] ptrs = null;
        // The match is on exact class identity; a subclass or any other type leaves ptrs null and
        // gives an empty list.
        if (filterType == ARPlaneNode.class) {
            ptrs = arGetUpdatedNodes(mWorld.mWorldPtr, mFramePtr, ARWorld.PLANE_NODE);
        }
        if (filterType == ARImageNode.class) {
            ptrs = arGetUpdatedNodes(mWorld.mWorldPtr, mFramePtr, ARWorld.IMAGE_NODE);
        }
        if (filterType == ARObjectNode.class) {
            ptrs = arGetUpdatedNodes(mWorld.mWorldPtr, mFramePtr, ARWorld.OBJECT_NODE);
        }
        if (null == ptrs) {
            return new ArrayList<>();
        }
        Collection<T> retlist = new ArrayList<>(ptrs.length);
        for (long ptr : ptrs) {
            // The cast is unchecked, and pointers for which createNode returns null are dropped.
            T node = (T) mWorld.createNode(ptr);
            if (node != null) {
                retlist.add(node);
            }
        }
        return retlist;
    }

    /**
     * Returns null while no buffer has been allocated or the frame is over the cap. The returned
     * array is shared and gets overwritten by the next call.
     */
    public byte[] getYUVNV21Data() {
        createImageBuffer();
        if (mYUVImageDataLength == 0) {
            return null;
        }
        // The native call fills the shared array, which may be longer than this frame needs when
        // an earlier frame was larger.
        arGetYUVData(mWorld.mWorldPtr, mFramePtr, mYUVImageData);
        return mYUVImageData;
    }

    public boolean hasDisplayGeometryChanged() {
        return arHasDisplayGeometryChanged(mWorld.mWorldPtr, mFramePtr);
    }

    /**
     * A null native result gives an empty list, and results whose getNode is null are left out, so
     * the list may be shorter than ptrs.
     */
    public List<ARQueryResult> hitTest(float pixelX, float pixelY) {
        long[] ptrs = arHitTest(mWorld.mWorldPtr, mFramePtr, pixelX, pixelY);
        if (null == ptrs) {
            return new ArrayList<>();
        }
        List<ARQueryResult> retlist = new ArrayList<>(ptrs.length);
        for (long resultPtr : ptrs) {
            ARQueryResult queryResult = new ARQueryResult(resultPtr, mWorld);
            if (queryResult.getNode() != null) {
                retlist.add(queryResult);
            }
        }

        return retlist;
    }

    public List<ARQueryResult> hitTest(MotionEvent motionEvent) {
        // Uses the first pointer's coordinates as reported by the MotionEvent.
        return hitTest(motionEvent.getX(), motionEvent.getY());
    }

    public List<ARQueryResult> hitTestRay(float[] origin, float[] direction) {
        long[] ptrs = arHitTestRay(mWorld.mWorldPtr, mFramePtr, origin, direction);
        if (null == ptrs) {
            return new ArrayList<>();
        }
        List<ARQueryResult> retlist = new ArrayList<>(ptrs.length);
        for (long resultPtr : ptrs) {
            ARQueryResult queryResult = new ARQueryResult(resultPtr, mWorld);
            if (queryResult.getNode() != null) {
                retlist.add(queryResult);
            }
        }

        return retlist;
    }

    public boolean isDepthAvailable() {
        return arIsDepthAvailable(mWorld.mWorldPtr, mFramePtr);
    }

    public void setQueryMode(QueryMode mode) {
        arSetHitTestMode(mWorld.mWorldPtr, mFramePtr, mode.nativeCode);
    }

    /**
     * Transforms the texture coordinates of the camera background.
     */
    public void transformDisplayUvCoords(FloatBuffer verticesIn, FloatBuffer verticesOut) {
        // Resetting both positions makes the whole of each buffer up to its limit take part,
        // whatever their earlier positions were.
        verticesIn.position(0);
        verticesOut.position(0);

        float[] inputCoords = new float[verticesIn.remaining()];
        verticesIn.get(inputCoords);

        // The output has the same length as the input, so verticesOut must have room for that many
        // floats or the put throws BufferOverflowException.
        float[] outputCoords = new float[inputCoords.length];
        arTransformDisplayUvCoords(mWorld.mWorldPtr, mFramePtr, inputCoords, outputCoords);

        verticesOut.put(outputCoords, 0, outputCoords.length);

        // Both buffers are left at position 0, ready to read from the start.
        verticesIn.rewind();
        verticesOut.rewind();
    }

    /**
     * This comes to 37748736 bytes.
     */
    public static final int IMAGE_BUFFER_MAX = 36 * 1024 * 1024;

    public ARCamera mCamera;

    public final ARWorld mWorld;

    public long mFramePtr;

    public final ARIlluminationEstimate mIlluminationEstimate;

    /**
     * The array is shared by all callers of getYUVNV21Data; mYUVImageDataLength holds its size,
     * and 0 means no usable buffer.
     */
    public byte[] mYUVImageData;

    public int mYUVImageDataLength = 0;

    private native long arCreateFrame(long worldPtr);

    private native void arDestroyFrame(long framePtr);

    private native long arAcquireDenseMesh(long worldPtr, long framePtr);

    private native long arAcquirePointCloud(long worldPtr, long framePtr);

    private native void arGetDepthImageData(long worldPtr, long framePtr, ByteBuffer buf);

    private native int arGetDepthImageFormat(long worldPtr, long framePtr);

    private native int arGetDepthImageHeight(long worldPtr, long framePtr);

    private native int arGetDepthImageWidth(long worldPtr, long framePtr);

    private native void arGetIlluminationEstimate(
            long world_ptr, long frame_ptr, long estimate_ptr);

    private native long[] arGetPreviewSize(long world_ptr, long frame_ptr);

    private native long arGetTimestamp(long worldPtr, long framePtr);

    private native long[] arGetUpdatedAnchors(long worldPtr, long framePtr);

    private native long[] arGetUpdatedNodes(long world_ptr, long frame_ptr, int node_type);

    private native void arGetYUVData(long worldPtr, long framePtr, byte[] data);

    private native boolean arHasDisplayGeometryChanged(long worldPtr, long framePtr);

    private native long[] arHitTest(long worldPtr, long framePtr, float pixelX, float pixelY);

    private native long[] arHitTestRay(
            long worldPtr, long framePtr, float[] origin, float[] direction);

    private native boolean arIsDepthAvailable(long worldPtr, long framePtr);

    private native void arSetHitTestMode(long world_ptr, long frame_ptr, int hitTestMode);

    private native void arTransformDisplayUvCoords(
            long worldPtr, long framePtr, float[] uvsIn, float[] uvsOut);
}
