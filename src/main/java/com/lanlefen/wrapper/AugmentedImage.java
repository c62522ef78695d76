package com.lanlefen.wrapper;

import com.lanlefen.common.Pose;

/**
 * Each accessor passes both the session pointer and this trackable's pointer, so the session must
 * still hold a valid mSessionPtr.
 */
public class AugmentedImage extends TrackableBase {

    public AugmentedImage(long trackablePtr, Session session) {
        super(trackablePtr, session);
    }

    /**
     * Returns the name associated with this AugmentedImage.
     * @return The name of the image as a string.
     */
    public String getName() {
        // Reads mSession on every call, so a null session throws NullPointerException before the
        // native call is made.
        return arGetName(mSession.mSessionPtr, mTrackablePtr);
    }

    /**
     * Gets the pose of the center position of the augmented image.
     *
     * @return pose of the augmented image
     */
    public Pose getCenterPose() {
        return arGetCenterPose(mSession.mSessionPtr, mTrackablePtr);
    }

    /**
     * Gets the extent of the image along its local X axis.
     *
     * @return Extent in the x axis direction
     */
    public float getExtentX() {
        return arGetExtentX(mSession.mSessionPtr, mTrackablePtr);
    }

    /**
     * Gets the extent of the image along its local Z axis.
     *
     * @return Extent in the z axis direction
     */
    public float getExtentZ() {
        return arGetExtentZ(mSession.mSessionPtr, mTrackablePtr);
    }

    /**
     * The index is returned as the native code reports it; this class does no range check.
     */
    public int getIndex() {
        return arGetIndex(mSession.mSessionPtr, mTrackablePtr);
    }

    private native Pose arGetCenterPose(long sessionPtr, long trackablePtr);

    private native String arGetName(long sessionPtr, long trackablePtr);

    private native float arGetExtentX(long sessionPtr, long trackablePtr);

    private native float arGetExtentZ(long sessionPtr, long trackablePtr);

    private native int arGetIndex(long sessionPtr, long trackablePtr);
}
