package com.lanlefen.api;

import com.lanlefen.common.Pose;

/**
 * An image node is a data wrapper for the markers that are found in current user-defined 
 * marker (image) tracking database.
 *
 * <p>Image node's data, such as its extent and center pose (position), are 
 * measured in <b>meters</b>. Image node provides getters for its getName (image name),
 * getIndex (image data indexing in database), getExtentX and getExtentZ (the horizontal
 * and vertical measurement of image panel on the image's plane coordinate system), and 
 * getCenterPose (the position and orientation as a pose in world coordinates).
 */
public class ARImageNode extends ARNode {
    /**
     * The image node has no finalize of its own, so ARNode.finalize releases it through
     * arReleaseNode.
     */
    public ARImageNode(long nodeAddr, ARWorld world) {
        super(nodeAddr, world);
    }

    /**
     * Returns the pose in world coordinate system of the center of the detected marker 
     * box.
     *
     * @return the detected marker pose.
     */
    public Pose getCenterPose() {
        // The Pose is constructed on the native side; both the world and node handles must be
        // live.
        return arGetCenterPose(this.mWorld.mWorldPtr, this.mNodePtr);
    }

    /**
     * Returns the horizontal extent of the detected marker box.
     *
     * @return the horizontal extent of the detected marker box along local x.
     */
    public float getExtentX() {
        return arGetExtentX(this.mWorld.mWorldPtr, this.mNodePtr);
    }

    /**
     * Returns the vertical extent of the detected marker box.
     *
     * @return the vertical extent of the detected marker box along local z.
     */
    public float getExtentZ() {
        return arGetExtentZ(this.mWorld.mWorldPtr, this.mNodePtr);
    }

    /**
     * Returns the index of this marker in the session.
     * @return the index of this marker in the session.
     */
    public int getIndex() {
        // The index refers to this marker's entry in the tracking database.
        return arGetIndex(this.mWorld.mWorldPtr, this.mNodePtr);
    }

    /**
     * Returns the name of this marker in the session.
     *
     * @return The name string of this marker in the session.
     */
    public String getName() {
        // Native code builds the Java String; what it returns for a missing name depends on the
        // native side.
        return arGetName(this.mWorld.mWorldPtr, this.mNodePtr);
    }

    private native float arGetExtentX(long serverPtr, long nodePtr);

    private native float arGetExtentZ(long serverPtr, long nodePtr);

    private native Pose arGetCenterPose(long serverPtr, long nodePtr);

    private native String arGetName(long serverPtr, long nodePtr);

    private native int arGetIndex(long serverPtr, long nodePtr);
}
