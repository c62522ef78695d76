package com.lanlefen.common;

/**
 * A rigid transform: a translation (tx, ty, tz) in meters and a unit rotation quaternion
 * (qx, qy, qz, qw). The no-argument constructor gives the identity pose.
 */
public class Pose {
    public final float[] mTranslation = new float[3];
    /**
     * Identity quaternion: w is 1 and x, y, z are 0; the translation starts at zero.
     */
    public final float[] mRotation = {0f, 0f, 0f, 1f};

    public Pose() {
    }

    /**
     * Used by native code to build a pose.
     *
     * @param translation {tx, ty, tz}
     * @param rotation    {qx, qy, qz, qw}
     */
    public Pose(float[] translation, float[] rotation) {
        // Only the first 3 and 4 values are copied, so longer arrays are accepted and shorter ones
        // throw.
        System.arraycopy(translation, 0, mTranslation, 0, 3);
        System.arraycopy(rotation, 0, mRotation, 0, 4);
    }

    /**
     * Writes tx, ty, tz into dest starting at offset.
     */
    public void getTranslation(float[] dest, int offset) {
        System.arraycopy(mTranslation, 0, dest, offset, 3);
    }

    /**
     * Writes qx, qy, qz, qw into dest starting at offset.
     */
    public void getRotationQuaternion(float[] dest, int offset) {
        System.arraycopy(mRotation, 0, dest, offset, 4);
    }
}
