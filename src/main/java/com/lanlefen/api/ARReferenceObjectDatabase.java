/*
 * Wraps a native reference-object database tied to an ARWorld. Object packages and serialized
 * databases are read fully from streams into direct buffers and then handed to native calls along
 * with the world handle. The handle is released in finalize, and equality and hashing compare only
 * that handle.
 */
package com.lanlefen.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class ARReferenceObjectDatabase {
    public final ARWorld mWorld;

    /**
     * Native handle, set to 0 after release so finalize frees it once.
     */
    public long mReferenceObjecDatabasePtr;

    public ARReferenceObjectDatabase(ARWorld world) {
        this.mWorld = world;
        this.mReferenceObjecDatabasePtr = arCreateReferenceObjectDatabase(this.mWorld.mWorldPtr);
    }

    /**
     * Adopts an existing handle, which finalize will also release.
     */
    public ARReferenceObjectDatabase(long referenceObjecDatabasePtr, ARWorld world) {
        this.mReferenceObjecDatabasePtr = referenceObjecDatabasePtr;
        this.mWorld = world;
    }

    private native long arCreateReferenceObjectDatabase(long worldPtr);
    private native void arReleaseReferenceObjectDatabase(long referenceObjecDatabasePtr);
    private native void arAddObject(long worldPtr, long referenceObjecDatabasePtr, String objectName, ByteBuffer objectPackageData);
    private native int arGetNumObjects(long worldPtr, long referenceObjecDatabasePtr);
    private native void arDeserialize(long worldPtr, long referenceObjecDatabasePtr, ByteBuffer objectPackageData);

    /**
     * The stream is read to its end in 8192-byte chunks; available() only sets the first capacity,
     * at least 32 bytes.
     */
    public static ByteBuffer loadDirectByteBuffer(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bos
                = new ByteArrayOutputStream(Math.max(32, inputStream.available()));

        byte[] tmp = new byte[8192];
        for (int n; (n = inputStream.read(tmp)) != -1; ) {
            bos.write(tmp, 0, n);
        }

        byte[] data = bos.toByteArray();

        ByteBuffer buffer = ByteBuffer.allocateDirect(data.length);
        buffer.put(data);

        return buffer;
    }

    /**
     * The stream is buffered completely in memory and is not closed here.
     */
    public void addObject(String objectName, InputStream zipFileObjectData) throws IOException {
        ByteBuffer buffer = loadDirectByteBuffer(zipFileObjectData);
        arAddObject(this.mWorld.mWorldPtr, this.mReferenceObjecDatabasePtr, objectName, buffer);
    }

    public void deserialize(InputStream inputStream) throws IOException {
        ByteBuffer buffer = loadDirectByteBuffer(inputStream);
        arDeserialize(this.mWorld.mWorldPtr, this.mReferenceObjecDatabasePtr, buffer);
    }

    /**
     * Returns the native object count despite the method name.
     */
    public int getNumImages() {
        return arGetNumObjects(this.mWorld.mWorldPtr, this.mReferenceObjecDatabasePtr);
    }

    /**
     * Equality depends only on the handle value, matching hashCode.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj.getClass() != this.getClass())
            return false;
        final ARReferenceObjectDatabase other = (ARReferenceObjectDatabase) obj;
        return this.mReferenceObjecDatabasePtr == other.mReferenceObjecDatabasePtr;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(this.mReferenceObjecDatabasePtr).hashCode();
    }

    @Override
    public void finalize() throws Throwable {
        if (mReferenceObjecDatabasePtr != 0) {
            arReleaseReferenceObjectDatabase(mReferenceObjecDatabasePtr);
            mReferenceObjecDatabasePtr = 0;
        }

        super.finalize();
    }
}
