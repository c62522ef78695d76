/*
 * Reads one detected body's data from native code through the world and node handles inherited
 * from ARNode: a body id, plus 2D and 3D skeleton points with a confidence for each point. Each
 * array getter first asks native code for the point count and sizes a Java buffer from it. Native
 * code then fills that buffer, and the getter returns null when the count is zero or negative.
 */
package com.lanlefen.api;

import com.lanlefen.common.Vector2f;
import com.lanlefen.common.Vector3f;

public class ARBodyDetectNode extends ARNode{
    public ARBodyDetectNode(long nodePtr, ARWorld world) {
        super(nodePtr, world);
    }

    public int getBodyId()
    {
        return arGetBodyId(mWorld.mWorldPtr, mNodePtr);
    }
    public int getSkeletonPoint2dCount()
    {
        return arGetSkeletonPoint2dCount(mWorld.mWorldPtr, mNodePtr);
    }

    /**
     * Native code fills a flat x,y buffer. With a count of 3 the buffer holds 6 floats, and point
     * i is (ret[2i], ret[2i+1]), giving (ret[0],ret[1]), (ret[2],ret[3]) and (ret[4],ret[5]).
     */
    public Vector2f[] getSkeletonPoint2dArray()
    {
        int skeletonCount = getSkeletonPoint2dCount();
        if (skeletonCount > 0){
            float[] ret = new float[skeletonCount*2];
            Vector2f[] vec2ArrayRet = new Vector2f[skeletonCount];
            arGetSkeletonPoint2dArray(mWorld.mWorldPtr, mNodePtr, ret);
            for(int i = 0; i < skeletonCount; i++)
            {
                int index = i * 2;
                vec2ArrayRet[i] = new Vector2f(ret[index], ret[index + 1]);
            }
            return vec2ArrayRet;
        }
        return null;
    }
    /**
     * Returns one confidence per 2D point. The count is queried again here, separately from
     * getSkeletonPoint2dArray, so the lengths of the two arrays come from separate count queries.
     */
    public float[] getSkeletonPoint2dConfidence()
    {
        int skeletonCount = getSkeletonPoint2dCount();
        if (skeletonCount > 0){
            float[] floatArrayRet = new float[skeletonCount];
            arGetSkeletonPoint2dConfidence(mWorld.mWorldPtr, mNodePtr, floatArrayRet);
            return floatArrayRet;
        }
        return null;

    }

    public int getSkeletonPoint3dCount()
    {
        return arGetSkeletonPoint3dCount(mWorld.mWorldPtr, mNodePtr);
    }
    /**
     * Uses the same layout as the 2D case but with three floats per point: a count of 2 gives a
     * 6-float buffer read as (ret[0],ret[1],ret[2]) and (ret[3],ret[4],ret[5]).
     */
    public Vector3f[] getSkeletonPoint3dArray()
    {
        int skeletonCount = getSkeletonPoint3dCount();
        if (skeletonCount >0) {
            float[] ret = new float[skeletonCount * 3];
            Vector3f[] vec3ArrayRet = new Vector3f[skeletonCount];
            arGetSkeletonPoint3dArray(mWorld.mWorldPtr, mNodePtr, ret);
            for (int i = 0; i < skeletonCount; i++) {
                int index = i * 3;
                vec3ArrayRet[i] = new Vector3f(ret[index], ret[index + 1], ret[index + 2]);
            }
            return vec3ArrayRet;
        }
        return null;
    }

    /**
     * Returns one confidence per 3D point, sized from a fresh count query, and null when no 3D
     * points are reported.
     */
    public float [] getSkeletonPoint3dConfidence()
    {
        int skeletonCount = getSkeletonPoint3dCount();
        if (skeletonCount > 0){
            float[] floatArrayRet = new float[skeletonCount];
            arGetSkeletonPoint3dConfidence(mWorld.mWorldPtr, mNodePtr, floatArrayRet);
            return floatArrayRet;
        }
        return null;
    }

    private native int arGetBodyId(long worldPtr, long nodePtr);

    /**
     * Some of these natives name their first parameter bodyDetectPtr, but every caller passes
     * mWorld.mWorldPtr.
     */
    private native int arGetSkeletonPoint2dCount(long bodyDetectPtr, long nodePtr);

    private native void arGetSkeletonPoint2dArray(long bodyDetectPtr, long nodePtr, float[] ret);

    private native void arGetSkeletonPoint2dConfidence(long bodyDetectPtr, long nodePtr, float[] ret);

    private native int arGetSkeletonPoint3dCount(long bodyDetectPtr, long nodePtr);

    private native void arGetSkeletonPoint3dArray(long worldPtr, long nodePtr, float[] ret);

    private native void arGetSkeletonPoint3dConfidence(long worldPtr, long nodePtr, float[] ret);

}
