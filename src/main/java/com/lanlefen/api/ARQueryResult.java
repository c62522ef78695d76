package com.lanlefen.api;

/**
 * One hit-test result of a frame; owns the native result pointer, which is released in finalize.
 */
public class ARQueryResult {

    public final ARWorld mWorld;
    public long mQueryResultPtr;

    public ARQueryResult(long queryResultPtr, ARWorld world) {
        mQueryResultPtr = queryResultPtr;
        mWorld = world;
    }

    /**
     * Returns the node that was hit, or null when there is none or its type is not supported.
     */
    public ARNode getNode() {
        // The world pointer is passed along with the result; a zero node pointer means nothing was
        // hit.
        long nodePtr = arAcquireNode(mWorld.mWorldPtr, mQueryResultPtr);
        if (nodePtr == 0) {
            return null;
        }
        // A null from here comes from createNode, matching the contract above.
        return mWorld.createNode(nodePtr);
    }

    @Override
    public void finalize() throws Throwable {
        // The zero check and the reset stop a second native release.
        if (mQueryResultPtr != 0) {
            arReleaseQueryResult(mQueryResultPtr);
            mQueryResultPtr = 0;
        }
        super.finalize();
    }

    private native long arAcquireNode(long worldPtr, long queryResultPtr);

    private native void arReleaseQueryResult(long queryResultPtr);
}
