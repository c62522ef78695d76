/*
 * Holds one image's feature buffer, camera pose and intrinsics; getResolveAnchorData serializes
 * these fields into the resolve request body.
 */
package com.lanlefen.service.network;

public class FeatureData {
    public int width;
    public int height;
    public byte[] feature;
    public float[] pose; // format [tx,ty,tz,qw,qx,qy,qz]
    public double[] cameraParam; // format [cx,cy,fx,fy]

    public FeatureData() {
    }

    /**
     * Copies each array, so later caller changes don't reach this object; pose needs 7 values and
     * cameraParam 4, or arraycopy throws.
     */
    public FeatureData(double width, double height, int feature_len, byte[] feature, float[] pose, double[] cameraParam) {
        this.width = (int) width;
        this.height = (int) height;
        this.feature = new byte[feature.length];
        System.arraycopy(feature, 0, this.feature, 0, feature_len);
        this.pose = new float[7];
        System.arraycopy(pose, 0, this.pose, 0, 7);
        this.cameraParam = new double[4];
        System.arraycopy(cameraParam, 0, this.cameraParam, 0, 4);
    }
}
