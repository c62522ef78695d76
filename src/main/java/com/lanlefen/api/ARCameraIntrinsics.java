/*
 * Wraps a native camera-intrinsics handle bound to an ARWorld and exposes focal length, principal
 * point and image dimensions, each returned as the array native code produces. Construction either
 * adopts an existing handle or creates one from a live world. Finalize releases whichever non-zero
 * handle is held and then zeroes it.
 */
package com.lanlefen.api;

public class ARCameraIntrinsics {

    public final ARWorld mWorld;
    public long mCameraIntrinsicsPtr;

    /**
     * Adopts ptr without checking it; finalize destroys it when it is non-zero.
     */
    public ARCameraIntrinsics(ARWorld arWorld, long ptr)
    {
        mWorld = arWorld;
        mCameraIntrinsicsPtr = ptr;
    }

    /**
     * With a null world, or a world whose handle is 0, no native object is created and the handle
     * remains 0.
     */
    public ARCameraIntrinsics(ARWorld arWorld)
    {
        mWorld = arWorld;
        mCameraIntrinsicsPtr = 0;
        if (mWorld != null && mWorld.mWorldPtr != 0) {
            mCameraIntrinsicsPtr = arCreateCameraIntrinsics(mWorld.mWorldPtr);
        }
    }

    @Override
    public void finalize() throws Throwable {
        if (mCameraIntrinsicsPtr != 0) {
            arDestroyCameraIntrinsics(mCameraIntrinsicsPtr);
            mCameraIntrinsicsPtr = 0;
        }
        super.finalize();
    }

    /**
     * Every getter reads mWorld.mWorldPtr and passes both handles, so mWorld must be non-null when
     * a getter is called.
     */
    public float[] getFocalLength()
    {
        return arGetFocalLength(mWorld.mWorldPtr, mCameraIntrinsicsPtr);
    }

    public int[] getImageDimensions()
    {
        return arGetImageDimensions(mWorld.mWorldPtr, mCameraIntrinsicsPtr);
    }

    public float[] getPrincipalPoint()
    {
        return arGetPrincipalPoint(mWorld.mWorldPtr, mCameraIntrinsicsPtr);
    }

    private native long arCreateCameraIntrinsics(long worldPtr);

    private native void arDestroyCameraIntrinsics(long cameraIntrinsicsPtr);

    private native int[] arGetImageDimensions(long worldPtr, long cameraIntrinsicsPtr);

    private native float[] arGetFocalLength(long worldPtr, long cameraIntrinsicsPtr);

    private native float[] arGetPrincipalPoint(long worldPtr, long cameraIntrinsicsPtr);
}
