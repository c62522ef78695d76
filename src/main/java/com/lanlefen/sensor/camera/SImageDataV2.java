package com.lanlefen.sensor.camera;

/**
 * Capture settings of a frame, taken from the last capture result.
 */
public class SImageDataV2 {
    /**
     * Until set, both fields hold Java's default zero.
     */
    public float mLensAperture;
    public int mSensitivity;
}
