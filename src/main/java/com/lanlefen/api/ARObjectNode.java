package com.lanlefen.api;

import com.lanlefen.common.Pose;

/**
 * An object node is a data wrapper for the markers that are found in current user-defined 
 * marker (object node) tracking database.
 *
 * <p>Object node's data, such as its extent and center pose (position), are 
 * measured in <b>meters</b>. The node provides getters for its getName (marker name),
 * getIndex (marker data indexing in database), getExtentX, getExtentY and getExtentZ
 * (the measurements of the detected marker box), and getCenterPose (the position and
 * orientation as a pose in world coordinates).
 */
public class ARObjectNode extends ARNode {
    /**
     * The object node shares ARNode's lifetime; it has no finalize of its own, so ARNode.finalize
     * releases it.
     */
    public ARObjectNode(long nodeAddr, ARWorld world) {
        super(nodeAddr, world);
    }

    /**
     * Returns the pose in world coordinate system of the center of the detected marker box.
     *
     * @return the detected marker pose.
     */
    public Pose getCenterPose() {
        // The pose object is built by native code.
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
     * Returns the vertical height of the detected marker box.
     *
     * @return the vertical height of the detected marker box along local y.
     */
    public float getExtentY() {
        return arGetExtentY(this.mWorld.mWorldPtr, this.mNodePtr);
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
        // The position of this marker in the tracking database.
        return arGetIndex(this.mWorld.mWorldPtr, this.mNodePtr);
    }

    /**
     * Returns the name of this marker in the session.
     *
     * @return The name string of this marker in the session.
     */
    public String getName() {
        return arGetName(this.mWorld.mWorldPtr, this.mNodePtr);
    }

    private native float arGetExtentX(long serverPtr, long nodePtr);

    private native float arGetExtentY(long serverPtr, long nodePtr);

    private native float arGetExtentZ(long serverPtr, long nodePtr);

    private native Pose arGetCenterPose(long serverPtr, long nodePtr);

    private native String arGetName(long serverPtr, long nodePtr);

    private native int arGetIndex(long serverPtr, long nodePtr);
}
