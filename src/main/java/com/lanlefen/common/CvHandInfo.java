/*
 * Holds one detected hand's result: identifiers and score, a bounding rectangle, 2D and 3D point
 * arrays with separate counts, palm vectors, joint and depth float arrays, and RGB and depth
 * segmentation byte buffers with their sizes. toString prints the scalar fields, palm vectors and
 * each counted point, and clone builds a new instance with some fields copied and others shared
 * with the source.
 */
package com.lanlefen.common;

import android.graphics.Rect;

public class CvHandInfo {
    public int id;
    public int gestureType;
    public float score;
    public Rect handRect;
    public int handSide;
    public int handToward;
    public int point2DCount;
    public Vector3f[] points2D;
    public int point3DCount;
    public Vector3f[] points3D;
    public Vector3f palmNormal;
    public Vector3f palmCenter;
    public float[] jointsNorm;
    public int jointsNormCount;
    public float[] rgbDepths;
    public int rgbDepthsCount;
    public byte[] rgbSegData;
    public int rgbSegWidth;
    public int rgbSegHeight;
    public byte[] depthSegData;
    public int depthSegWidth;
    public int depthSegHeight;
    public Rect debugRect;

    /**
     * Only handRect is allocated; every other reference field starts null until filled in.
     */
    public CvHandInfo() {
        this.handRect = new Rect();
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("CvHandInfo: id:" + this.id + "\n");
        stringBuffer.append("CvHandInfo: handType:" + this.gestureType + "\n");
        stringBuffer.append("CvHandInfo: score:" + this.score + "\n");
        stringBuffer.append("CvHandInfo: rect:" + this.handRect.toShortString() + "\n");
        stringBuffer.append("CvHandInfo: handSide:" + this.handSide + "\n");
        stringBuffer.append("CvHandInfo: handToward:" + this.handToward + "\n");
        // palmNormal and palmCenter must be non-null when this runs.
        stringBuffer.append("CvHandInfo: palmNormal:" + this.palmNormal.toString() + "\n");
        stringBuffer.append("CvHandInfo: palmCenter:" + this.palmCenter.toString() + "\n");
        stringBuffer.append("CvHandInfo: point2DCount:" + this.point2DCount + "\n");

        int i;
        // Loops run to the count fields, not the array lengths, so each array must hold at least
        // that many non-null points.
        for (i = 0; i < this.point2DCount; ++i) {
            stringBuffer.append("points2D[" + i + "]:" + this.points2D[i].x + " " + this.points2D[i].y + "\n");
        }

        stringBuffer.append("CvHandInfo: point3DCount:" + this.point3DCount + "\n");

        for (i = 0; i < this.point3DCount; ++i) {
            stringBuffer.append("points3D[" + i + "]:" + this.points3D[i].x + " " + this.points3D[i].y + " " + this.points3D[i].z + "\n");
        }

        return stringBuffer.toString();
    }

    @Override
    public CvHandInfo clone() {
        CvHandInfo info = new CvHandInfo();
        info.id = this.id;
        info.gestureType = this.gestureType;
        info.score = this.score;
        // handRect is copied by value, so changing the clone's rectangle leaves the original
        // alone.
        info.handRect = new Rect();
        info.handRect.set(this.handRect);
        info.handSide = this.handSide;
        info.handToward = this.handToward;
        info.point2DCount = this.point2DCount;
        // Array clones are shallow: the clone gets new arrays but shares each Vector3f element
        // with the original.
        info.points2D = this.points2D.clone();
        info.point3DCount = this.point3DCount;
        info.points3D = this.points3D.clone();
        // palmNormal, palmCenter and depthSegData are shared references, and debugRect is not
        // copied so it stays null in the clone; every cloned array must be non-null.
        info.palmNormal = this.palmNormal;
        info.palmCenter = this.palmCenter;
        info.jointsNorm = this.jointsNorm.clone();
        info.jointsNormCount = this.jointsNormCount;
        info.rgbDepths = this.rgbDepths.clone();
        info.rgbDepthsCount = this.rgbDepthsCount;
        info.rgbSegData = this.rgbSegData.clone();
        info.rgbSegWidth = this.rgbSegWidth;
        info.rgbSegHeight = this.rgbSegHeight;
        info.depthSegData = this.depthSegData;
        info.depthSegWidth = this.depthSegWidth;
        info.depthSegHeight = this.depthSegHeight;
        return info;
    }
}
