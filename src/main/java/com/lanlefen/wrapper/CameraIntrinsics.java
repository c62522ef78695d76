package com.lanlefen.wrapper;

public class CameraIntrinsics {

    /**
     * A null session or a zero session pointer leaves mCameraIntrinsicsPtr at 0, so nothing native
     * is created or later destroyed.
     */
    public CameraIntrinsics(Session session) {
        mSession = session;
        mCameraIntrinsicsPtr = 0;

        if (mSession != null && mSession.mSessionPtr != 0) {
            mCameraIntrinsicsPtr = arCreateCameraIntrinsics(mSession.mSessionPtr);
        }
    }

    /**
     * Wraps an existing native intrinsics object and takes ownership of it; finalize destroys it
     * if it is nonzero, so the caller must not free it separately.
     */
    public CameraIntrinsics(Session session, long cameraIntrinsicsPtr) {
        mSession = session;
        mCameraIntrinsicsPtr = cameraIntrinsicsPtr;
    }

    @Override
    public void finalize() throws Throwable {
        // Cleanup depends on the garbage collector; the native object lives until finalize runs,
        // and clearing the field stops a second destroy.
        if (mCameraIntrinsicsPtr != 0) {
            arDestroyCameraIntrinsics(mCameraIntrinsicsPtr);
            mCameraIntrinsicsPtr = 0;
        }
        super.finalize();
    }

    /**
     * Returns the image dimensions, in pixels, of the image these intrinsics describe.
     *
     * @return An array containing the width and height.
     */
    public int[] getImageDimensions() {
        // These getters dereference mSession, so an instance built with a null session throws
        // NullPointerException here.
        return arGetImageDimensions(mSession.mSessionPtr, mCameraIntrinsicsPtr);
    }

    /**
     * Returns the components {@code [fx, fy]} representing the focal length, in pixels.
     *
     * @return The component focal length in pixels of the device camera.
     */
    public float[] getFocalLength() {
        return arGetFocalLength(mSession.mSessionPtr, mCameraIntrinsicsPtr);
    }

    /**
     * Returns the components {@code [cx, cy]} representing the coordinates of the camera's principal
     * point, in pixels.
     *
     * @return The coordinates of the device camera's principal point, in pixels.
     */
    public float[] getPrincipalPoint() {
        return arGetPrincipalPoint(mSession.mSessionPtr, mCameraIntrinsicsPtr);
    }

    private native long arCreateCameraIntrinsics(long sessionPtr);

    private native void arDestroyCameraIntrinsics(long cameraIntrinsicsPtr);

    private native int[] arGetImageDimensions(long sessionPtr, long cameraIntrinsicsPtr);

    private native float[] arGetFocalLength(long sessionPtr, long cameraIntrinsicsPtr);

    private native float[] arGetPrincipalPoint(long sessionPtr, long cameraIntrinsicsPtr);

    public long mCameraIntrinsicsPtr;
    public final Session mSession;
}
