package com.lanlefen.api;

import com.lanlefen.common.Pose;

import java.nio.FloatBuffer;

/**
 * A discretizable node that presents the estimated surface of a real-world plane.
 * An ARPlaneNode contains the latest information from the platform 
 * about the size, location, and shape of the detected surface.<p>
 *
 * When planes are merged, the plane that subsumes this node can be obtained with
 * {@link #getSubsumedBy getSubsumedBy()}.
 */
public class ARPlaneNode extends ARNode {

    /**
     * The enum defining type of a plane node.
     */
    public enum PlaneType {
        /**
         * A horizontal plane with it's normal pointing up, opposite for gravity.
         */
        HORIZONTAL_UPWARD_FACING(0),

        /**
         * A horizontal plane with it's normal pointing down, alone gravity.
         */
        HORIZONTAL_DOWNWARD_FACING(1),

        /**
         * A vertical plane with it's normal perpendicular to the gravity.
         */
        VERTICAL(2);

        /**
         * These indices must match the native plane type codes 0, 1 and 2.
         */
        public int mIndex;

        PlaneType(int index) {
            mIndex = index;
        }

        /**
         * Get Enum from index
         *
         * @param index index of the plane type
         * @return Plane type enum
         */
        public static PlaneType fromNumber(int index) {
            for (PlaneType type : PlaneType.values()) {
                if (type.mIndex == index) {
                    return type;
                }
            }
            // An unknown native type gives null, since this enum has no UNKNOWN constant.
            return null;
        }
    }

    public ARPlaneNode(long nodeAddr, ARWorld world) {
        super(nodeAddr, world);
    }

    /**
     * Returns the pose of the center of the ARPlaneNode.
     *
     * @return A Pose relative to world coordinates.
     */
    public Pose getCenterPose() {
        // The world-space center pose is built natively.
        return arGetCenterPose(this.mWorld.mWorldPtr, this.mNodePtr);
    }

    /**
     * Returns the horizontal extent of the detected plane.The extent can be
     * used to visualize the detected plane.<p>
     *
     * @return the horizontal extent of the detected plane along local x.
     */
    public float getExtentX() {
        return arGetExtentX(this.mWorld.mWorldPtr, this.mNodePtr);
    }

    /**
     * Returns the vertical height of the detected plane. The extent can be
     * used to visualize the detected plane.<p>
     *
     * @return the vertical height of the detected plane along local y.
     */
    public float getExtentY() {
        return arGetExtentY(this.mWorld.mWorldPtr, this.mNodePtr);
    }

    /**
     * Returns the vertical extent of the detected plane. The extent can be
     * used to visualize the detected plane.<p>
     *
     * @return the vertical extent of the detected plane along local z.
     */
    public float getExtentZ() {
        return arGetExtentZ(this.mWorld.mWorldPtr, this.mNodePtr);
    }

    /**
     * Returns the normal of the detected plane with respect to world coordinates.<p>
     *
     * @return The normal as float array.
     */
    public float[] getNormal() {
        return arGetNormal(this.mWorld.mWorldPtr, this.mNodePtr);
    }

    /**
     * Returns the plane type of this plane.<p>
     *
     * @return plane type given as {@link PlaneType}.
     */
    public PlaneType getPlaneType() {
        return PlaneType.fromNumber(arGetType(this.mWorld.mWorldPtr, this.mNodePtr));
    }

    /**
     * Returns the 2d polygon of the detected plane's projection on x-z plane.<p>
     *
     * @return The raw float array in the format [x1, z1, x2, z2, ...].
     */
    public FloatBuffer getPolygon() {
        // Two floats per vertex as x,z pairs, so the vertex count is length/2; for example, 8
        // floats form 4 vertices.
        float[] polygon = arGetPolygon(this.mWorld.mWorldPtr, this.mNodePtr);
        return FloatBuffer.wrap(polygon);
    }

    /**
     * Returns 3d polygon of the detected plane.<p>
     *
     * @return The raw float array in the format [x1, y1, z1, x2, y2, z2, ...].
     */
    public FloatBuffer getPolygon3D() {
        // Three floats per vertex, so 12 floats form 4 vertices.
        float[] polygon3D = arGetPolygon3D(this.mWorld.mWorldPtr, this.mNodePtr);
        return FloatBuffer.wrap(polygon3D);
    }

    /**
     * Returns the size of 3d polygon vertices.<p>
     *
     * @return The size of 3d polygon vertices.
     */
    public int getPolygon3DSize() {
        return arGetPolygon3DSize(this.mWorld.mWorldPtr, this.mNodePtr);
    }

    /**
     * Returns the plane that subsumes this node.<p>
     *
     * @return a new ARPlaneNode wrapping the subsuming plane handle, or null when this plane is
     * not subsumed.
     */
    public ARPlaneNode getSubsumedBy() {
        // The native side answers 0 for a plane that is not subsumed.
        long subsumedBy = arGetSubsumedBy(this.mWorld.mWorldPtr, this.mNodePtr);
        // A fresh wrapper is created on every call; equals compares pointers, so two wrappers of
        // one plane are equal.
        return subsumedBy == 0 ? null : new ARPlaneNode(subsumedBy, this.mWorld);
    }

    /**
     * Returns true if a given world-space pose is inside this plane's extents.<p>
     *
     * @param pose A pose in world space.
     * @return true if the pose is inside the plane's extents.
     */
    public boolean isPoseInExtents(Pose pose) {
        // The check runs against the rectangular extents, not the polygon.
        return arIsPoseInExtents(this.mWorld.mWorldPtr, this.mNodePtr, pose);
    }

    /**
     * Returns true if a given world-space pose is inside the polygon describing this plane.<p>
     *
     * @param pose A pose in world space.
     * @return true if the pose is inside the plane's polygon.
     */
    public boolean isPoseInPolygon(Pose pose) {
        // Stricter than isPoseInExtents, since it tests the actual polygon outline.
        return arIsPoseInPolygon(this.mWorld.mWorldPtr, this.mNodePtr, pose);
    }

    private native float arGetExtentX(long serverPtr, long nodePtr);

    private native float arGetExtentY(long serverPtr, long nodePtr);

    private native float arGetExtentZ(long serverPtr, long nodePtr);

    private native Pose arGetCenterPose(long serverPtr, long nodePtr);

    private native float[] arGetNormal(long serverPtr, long nodePtr);

    private native int arGetType(long serverPtr, long nodePtr);

    private native long arGetSubsumedBy(long serverPtr, long nodePtr);

    private native float[] arGetPolygon(long serverPtr, long nodePtr);

    private native float[] arGetPolygon3D(long serverPtr, long nodePtr);

    private native int arGetPolygon3DSize(long serverPtr, long nodePtr);

    private native boolean arIsPoseInExtents(long serverPtr, long nodePtr, Pose pose);

    private native boolean arIsPoseInPolygon(long serverPtr, long nodePtr, Pose pose);
}
