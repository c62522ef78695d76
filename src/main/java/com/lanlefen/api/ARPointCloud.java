package com.lanlefen.api;

/**
 * Owns a native point-cloud pointer acquired from a frame, which is released in finalize.
 */
public class ARPointCloud {

    public final ARWorld mWorld;
    /**
     * Zero means no native object, whether none was given or it was already released.
     */
    public long mPointCloudPtr;

    public ARPointCloud(ARWorld world, long ptr) {
        mWorld = world;
        mPointCloudPtr = ptr;
    }

    @Override
    public void finalize() throws Throwable {
        // The zero check and the reset keep the native object from being released twice.
        if (mPointCloudPtr != 0) {
            arReleasePointCloud(mPointCloudPtr);
            mPointCloudPtr = 0;
        }
        super.finalize();
    }

    private native void arReleasePointCloud(long pointCloudPtr);
}
