/*
 * Wraps a native camera configuration handle tied to an ARWorld and reads texture and image
 * dimensions from it as int arrays. The handle either comes from the caller or is created from a
 * live world, and finalize destroys any non-zero handle once.
 */
package com.lanlefen.api;

public class ARCameraConfig {

    public final ARWorld mWorld;
    public long mCameraConfigPtr;

    /**
     * Takes ownership of ptr: finalize destroys it just like a handle this class created itself.
     */
    public ARCameraConfig(ARWorld arWorld, long ptr)
    {
        mWorld = arWorld;
        mCameraConfigPtr = ptr;
    }

    /**
     * Creates the native config only when the world exists and has a non-zero handle; otherwise
     * the handle stays 0 and finalize skips destruction.
     */
    public ARCameraConfig(ARWorld arWorld)
    {
        mWorld = arWorld;
        mCameraConfigPtr = 0;
        if (mWorld != null && mWorld.mWorldPtr != 0) {
            mCameraConfigPtr = arCreateCameraConfig(mWorld.mWorldPtr);
        }
    }

    @Override
    public void finalize() throws Throwable {
        if (mCameraConfigPtr != 0) {
            arDestroyCameraConfig(mCameraConfigPtr);
            // Zeroing the handle makes a second finalize call a no-op.
            mCameraConfigPtr = 0;
        }
        super.finalize();
    }

    public int[] getTextureDimensions()
    {
        return arGetTextureDimensions(mWorld.mWorldPtr, mCameraConfigPtr);
    }

    public int[] getImageDimensions()
    {
        return arGetImageDimensions(mWorld.mWorldPtr, mCameraConfigPtr);
    }


    private native long arCreateCameraConfig(long worldPtr);

    private native void arDestroyCameraConfig(long cameraConfigPtr);

    private native int[] arGetTextureDimensions(long worldPtr, long cameraConfigPtr);

    private native int[] arGetImageDimensions(long worldPtr, long cameraConfigPtr);
}
