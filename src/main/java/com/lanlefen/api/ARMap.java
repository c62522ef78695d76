package com.lanlefen.api;

import com.lanlefen.common.Pose;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * An ARMap provides access to the geometries of the real-world
 * those are currently being tracked, such as anchors, nodes and the
 * shared plane meshes.
 *
 * <p>The ARMap also provides a method to instantiate a new anchor in
 * the current world.</p>
 */
public class ARMap {
    /**
     * Kept so every native call can pass the world pointer together with the map pointer.
     */
    public final ARWorld mWorld;
    public long mMapPtr;

    public ARMap(ARWorld world, long mapPtr) {
        mWorld = world;
        mMapPtr = mapPtr;
    }

    /**
     * Returns a new ARAnchor, attached to the current world, 
     * the initial pose set to be identical to the input argument.
     *
     * @param pose the pose to be identical to the new anchor.
     * @return The new ARAnchor object.
     */
    public ARAnchor acquireNewAnchor(Pose pose) {
        // The new anchor shares this map's world.
        long nativeHandle = arAcquireNewAnchor(mWorld.mWorldPtr, mMapPtr, pose);
        return new ARAnchor(nativeHandle, mWorld);
    }

    @Override
    public void finalize() throws Throwable {
        if (mMapPtr != 0) {
            // The map pointer is zeroed after release, so finalize after release() does not free
            // the map twice.
            arReleaseMap(mMapPtr);
            mMapPtr = 0;
        }
        super.finalize();
    }

    /**
     * Returns an unordered collection of all current anchors
     * in the ARMap.
     *
     * @return A snapshot collection of all current anchors of the world.
     */
    public Collection<ARAnchor> getAllAnchors() {
        // Native code returns anchor handles, and the world turns them into ARAnchor objects.
        long[] anchorArray = arGetAllAnchors(mWorld.mWorldPtr, mMapPtr);
        return mWorld.anchorsToCollection(anchorArray);
    }

    /**
     * Returns an unordered snapshot collection of the nodes of the given type in the ARMap.
     * Supported classes are {@link ARPlaneNode}, {@link ARHandGestureNode}, {@link ARImageNode},
     * {@link ARFaceMeshNode}, {@link ARObjectNode} and {@link ARBodyDetectNode}.
     *
     * @param nodeClass the class of the nodes to collect.
     * @return a collection of nodes of the specific type, or an empty list for
     * any other class or when the native side returns no nodes.
     */
    public <T extends ARNode> Collection<T> getAllNodes(Class<T> nodeClass) {
        long[] nodeArray = null;

        // native node type ids
        if (nodeClass == ARPlaneNode.class) {
            // These integers are the native node type ids for each class, and they must match the
            // native enumeration: plane 2, image 3, object 4, hand 6, face 7, body 8.
            nodeArray = arGetAllNodes(mWorld.mWorldPtr, mMapPtr, ARWorld.PLANE_NODE);
        } else if (nodeClass == ARHandGestureNode.class) {
            nodeArray = arGetAllNodes(mWorld.mWorldPtr, mMapPtr, ARWorld.HAND_GESTURE_NODE);
        } else if (nodeClass == ARImageNode.class) {
            nodeArray = arGetAllNodes(mWorld.mWorldPtr, mMapPtr, ARWorld.IMAGE_NODE);
        } else if (nodeClass == ARFaceMeshNode.class) {
            nodeArray = arGetAllNodes(mWorld.mWorldPtr, mMapPtr, ARWorld.FACE_MESH_NODE);
        } else if (nodeClass == ARObjectNode.class) {
            nodeArray = arGetAllNodes(mWorld.mWorldPtr, mMapPtr, ARWorld.OBJECT_NODE);
        } else if (nodeClass == ARBodyDetectNode.class) {
            nodeArray = arGetAllNodes(mWorld.mWorldPtr, mMapPtr, ARWorld.BODY_DETECT_NODE);
        } else {
            // An unsupported class gives an empty list and no native call is made.
            return Collections.emptyList();
        }

        if (nodeArray == null) {
            return Collections.emptyList();
        }
        List<T> list = new ArrayList<T>(nodeArray.length);
        for (long handle : nodeArray) {
            // Handles the world cannot wrap come back null and are skipped, so the list may be
            // shorter than nodeArray.
            ARNode node = mWorld.createNode(handle);
            if (node != null) {
                // cast throws ClassCastException if createNode builds a type other than the one
                // requested.
                list.add(nodeClass.cast(node));
            }
        }
        return list;
    }

    /**
     * Returns the shared 16-bit vertex indices for the plane meshes of all detected ARPlaneNodes.
     *
     * @return Returns the vertex index array.
     */
    public ShortBuffer getAllPlanesIndexArray() {
        short[] indexArray = arGetAllPlanesIndexArray(mWorld.mWorldPtr, mMapPtr);
        // wrap shares the returned array, so no copy is made.
        return ShortBuffer.wrap(indexArray);
    }

    /**
     * Returns the number of vertex indices in an array of all detected ARPlaneNodes.
     *
     * @return Returns the vertex indices count of vertex index array.
     */
    public int getAllPlanesIndexCount() {
        return arGetAllPlanesIndexCount(mWorld.mWorldPtr, mMapPtr);
    }

    /**
     * Returns the vertices shared across all detected planes.
     *
     * @return Returns the vertex vector array.
     */
    public FloatBuffer getAllPlanesVertexArray() {
        float[] vertexArray = arGetAllPlanesVertexArray(mWorld.mWorldPtr, mMapPtr);
        return FloatBuffer.wrap(vertexArray);
    }

    /**
     * Returns size of a total vertex vector array of all detected ARPlaneNodes.
     *
     * @return Returns the count of the vertex vector array.
     */
    public int getAllPlanesVertexCount() {
        return arGetAllPlanesVertexCount(mWorld.mWorldPtr, mMapPtr);
    }

    /**
     * Releases the native handle of this immediate map.
     * The map is no longer to be used.
     */
    public void release() {
        // After release, mMapPtr is 0, but the getters still pass 0 through to native code.
        if (mMapPtr != 0) {
            arReleaseMap(mMapPtr);
            mMapPtr = 0;
        }
    }

    private native void arReleaseMap(long serverPtr);

    private native long[] arGetAllAnchors(long serverPtr, long mapPtr);

    private native long[] arGetAllNodes(long serverPtr, long mapPtr, int nodeId);

    private native long arAcquireNewAnchor(long serverPtr, long mapPtr, Pose pose);

    private native float[] arGetAllPlanesVertexArray(long serverPtr, long mapPtr);

    private native int arGetAllPlanesVertexCount(long serverPtr, long mapPtr);

    private native short[] arGetAllPlanesIndexArray(long serverPtr, long mapPtr);

    private native int arGetAllPlanesIndexCount(long serverPtr, long mapPtr);
}
