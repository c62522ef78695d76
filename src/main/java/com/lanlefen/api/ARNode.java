package com.lanlefen.api;

import com.lanlefen.common.Pose;

/**
 * A discretizable node in the current scene of the platform, such as a plane,
 * image, object, hand gesture, face mesh or body node. Anchors can be created
 * relative to a node.
 * <p>
 * All of the nodes of one type in a map are returned by
 * {@link ARMap#getAllNodes(Class)}.
 * </p>
 */
public class ARNode {
    public final ARWorld mWorld;
    public long mNodePtr;

    public ARNode(long nodePtr, ARWorld world) {
        this.mWorld = world;
        this.mNodePtr = nodePtr;
    }

    public static int getNodeType(long serverPtr, long nodePtr) {
        return arGetNodeType(serverPtr, nodePtr);
    }

    /**
     * pose must hold the rotation quaternion in indices 0..3 and the translation in 4..6, in that
     * order.
     */
    public static native long arCreateAnchor(long serverPtr, long nodePtr, float[] pose);

    public static void releaseNode(long nodePtr) {
        arReleaseNode(nodePtr);
    }

    public static native int arGetNodeType(long serverPtr, long nodePtr);

    public static native void arReleaseNode(long nodePtr);

    /**
     * Create a new anchor on this node at the given pose.
     *
     * @param planeInWorldCoordinate the pose of the new anchor in world coordinates.
     * @return the new anchor.
     */
    public ARAnchor createAnchor(Pose planeInWorldCoordinate) {
        // rotation quaternion in [0, 4), translation in [4, 7)
        float[] poseRaw = new float[7];
        // The quaternion is written first so the translation can start at offset 4.
        planeInWorldCoordinate.getRotationQuaternion(poseRaw, 0);
        planeInWorldCoordinate.getTranslation(poseRaw, 4);
        long nativeHandle = arCreateAnchor(this.mWorld.mWorldPtr, this.mNodePtr, poseRaw);
        return new ARAnchor(nativeHandle, this.mWorld);
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        } else if (other.getClass() != super.getClass()) {
            return false;
        } else {
            ARNode otherNode = (ARNode) other;
            // Equality uses the native pointer only, in line with hashCode.
            return this.mNodePtr == otherNode.mNodePtr;
        }
    }

    @Override
    public void finalize() throws Throwable {
        if (mNodePtr != 0) {
            // Subclasses that zero mNodePtr in their own finalize skip this branch, so each node
            // is released one way only.
            arReleaseNode(mNodePtr);
            mNodePtr = 0;
        }
        super.finalize();
    }

    /**
     * Returns the tracking state of the node.
     *
     * @return The tracking state of the current ARNode, or STOPPED if the world
     * or node handle is not valid.
     */
    public ARTrackingState getTrackingState() {
        if (mWorld == null || mWorld.mWorldPtr == 0 || mNodePtr == 0) {
            return ARTrackingState.STOPPED;
        }
        int trackingState = arGetTrackingState(mWorld.mWorldPtr, mNodePtr);
        return ARTrackingState.fromNumber(trackingState);
    }

    @Override
    public int hashCode() {
        // Hashing the pointer keeps the hash consistent with equals; it changes once the node is
        // released, so a finalized node should not be used as a map key.
        return Long.valueOf(this.mNodePtr).hashCode();
    }

    private native int arGetTrackingState(long serverPtr, long nodePtr);
}
