package com.lanlefen.wrapper;

public class CameraConfig {

    /**
     * With a null session or a zero session pointer, mCameraConfigPtr stays 0, and finalize then
     * skips destruction.
     */
    public CameraConfig(Session session) {
        mSession = session;
        mCameraConfigPtr = 0;

        if (mSession != null && mSession.mSessionPtr != 0) {
            mCameraConfigPtr = arCreateCameraConfig(mSession.mSessionPtr);
        }
    }

    /**
     * Wraps an existing native camera config.
     */
    public CameraConfig(Session session, long cameraConfigPtr) {
        mSession = session;
        mCameraConfigPtr = cameraConfigPtr;
    }

    @Override
    public void finalize() throws Throwable {
        // Zeroing after destroy keeps a repeated finalize from freeing the same native config
        // twice.
        if (mCameraConfigPtr != 0) {
            arDestroyCameraConfig(mCameraConfigPtr);
            mCameraConfigPtr = 0;
        }
        super.finalize();
    }

    /**
     * Returns the dimensions, in pixels, of the CPU image.
     *
     * @return An array containing the lengths of the corresponding sides in the CPU image.
     */
    public int[] getImageDimensions() {
        // Needs a non-null session; a 0 config pointer is passed to the native code unchanged.
        return arGetImageDimensions(mSession.mSessionPtr, mCameraConfigPtr);
    }

    /**
     * Returns the dimensions, in pixels, of the OpenGL ES external texture.
     *
     * @return An array containing the lengths of the corresponding sides in the OpenGL ES external
     * texture.
     */
    public int[] getTextureDimensions() {
        return arGetTextureDimensions(mSession.mSessionPtr, mCameraConfigPtr);
    }

    private native long arCreateCameraConfig(long sessionPtr);

    private native void arDestroyCameraConfig(long cameraConfigPtr);

    private native int[] arGetImageDimensions(long sessionPtr, long cameraConfigPtr);

    private native int[] arGetTextureDimensions(long sessionPtr, long cameraConfigPtr);

    public final Session mSession;
    public long mCameraConfigPtr;
}
