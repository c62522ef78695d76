/*
 * Holds a native dense mesh pointer and copies its index, vertex and normal arrays into direct NIO
 * buffers in native byte order. The counts and the vertex format come straight from native calls.
 * The pointer is freed either by release or by finalize.
 */
package com.lanlefen.api;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class ARDenseMesh {

    public final ARWorld mWorld;
    public long mDenseMeshPtr;
    /**
     * Float.SIZE and Short.SIZE are in bits, so these come to 4 and 2 bytes.
     */
    public static final int BYTES_PER_FLOAT = Float.SIZE / 8;
    public static final int BYTES_PER_SHORT = Short.SIZE / 8;

    public enum VertexFormat {
        POSITION(0),
        POSITION_NORMAL(1),
        POSITION_NORMAL_COLOR(2);

        public final int nativeCode;

        VertexFormat(int code) {
            nativeCode = code;
        }

        /**
         * Returns null for any code other than 0, 1 or 2.
         */
        public static VertexFormat fromNumber(int number) {
            for (VertexFormat item : VertexFormat.values()) {
                if (item.nativeCode == number) {
                    return item;
                }
            }
            return null;
        }
    }

    public ARDenseMesh(ARWorld world, long ptr) {
        mDenseMeshPtr = ptr;
        mWorld = world;
    }

    /**
     * When release has run, the pointer is 0 and the mesh is not freed a second time here.
     */
    @Override
    public void finalize() throws Throwable {
        if (mDenseMeshPtr != 0) {
            arReleaseDenseMesh(mDenseMeshPtr);
        }
        super.finalize();
    }

    public VertexFormat getFormat() {
        return VertexFormat.fromNumber(arGetFormat(mWorld.mWorldPtr, mDenseMeshPtr));
    }

    /**
     * Each call allocates a new direct buffer, for example 6 indices give 12 bytes. After put, the
     * position sits at the end (6 of 6), so a reader must rewind or set position 0 first.
     */
    public ShortBuffer getIndex() {
        short[] index = arGetIndex(mWorld.mWorldPtr, mDenseMeshPtr);
        ByteBuffer bb = ByteBuffer.allocateDirect(index.length * BYTES_PER_SHORT);
        bb.order(ByteOrder.nativeOrder());
        ShortBuffer ib = bb.asShortBuffer();
        ib.put(index);
        return ib;
    }

    public int getIndexCount() {
        return arGetIndexCount(mWorld.mWorldPtr, mDenseMeshPtr);
    }

    public FloatBuffer getNormal() {
        float[] normal = arGetNormal(mWorld.mWorldPtr, mDenseMeshPtr);
        ByteBuffer bb = ByteBuffer.allocateDirect(normal.length * BYTES_PER_FLOAT);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer nb = bb.asFloatBuffer();
        nb.put(normal);
        return nb;
    }

    /**
     * It is sized the same way as getIndex at 4 bytes per float, so 300 floats take 1200 bytes;
     * the position is left at the end as well.
     */
    public FloatBuffer getVertex() {
        float[] vertex = arGetVertex(mWorld.mWorldPtr, mDenseMeshPtr);
        ByteBuffer bb = ByteBuffer.allocateDirect(vertex.length * BYTES_PER_FLOAT);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer vb = bb.asFloatBuffer();
        vb.put(vertex);
        return vb;
    }

    public int getVertexCount() {
        return arGetVertexCount(mWorld.mWorldPtr, mDenseMeshPtr);
    }

    /**
     * Zeroing after the release stops finalize from freeing the same mesh again.
     */
    public void release() {
        arReleaseDenseMesh(mDenseMeshPtr);
        mDenseMeshPtr = 0;
    }

    private native int arGetFormat(long world_ptr, long mesh_ptr);

    private native short[] arGetIndex(long world_ptr, long mesh_ptr);

    private native int arGetIndexCount(long world_ptr, long mesh_ptr);

    private native float[] arGetNormal(long world_ptr, long mesh_ptr);

    private native float[] arGetVertex(long world_ptr, long mesh_ptr);

    private native int arGetVertexCount(long world_ptr, long mesh_ptr);

    private native void arReleaseDenseMesh(long mesh_ptr);
}
