package com.lanlefen.api;

/**
 * ARIlluminationEstimate handles the data of illumination information.
 */
public class ARIlluminationEstimate {
    /**
     * Native estimate handle; 0 means released or never created, and getState treats 0 as invalid.
     */
    public long mIlluminationEstimatePtr;

    /**
     * ARIlluminationEstimate estimate enum.
     */
    public enum State {
        /**
         * Not valid frame AR result for the environment light.
         */
        NOT_VALID(0),
        /**
         * Valid frame AR result for the environment light.
         */
        VALID(1);

        public int mIndex;

        State(int index) {
            mIndex = index;
        }

        /**
         * Get Enum from index
         *
         * @param index index of the State
         * @return State enum
         */
        public static ARIlluminationEstimate.State fromNumber(int index) {
            // Any native state other than 0 or 1 returns null.
            for (ARIlluminationEstimate.State state : ARIlluminationEstimate.State.values()) {
                if (state.mIndex == index) {
                    return state;
                }
            }
            return null;
        }
    }

    public final ARWorld mWorld;

    public ARIlluminationEstimate(ARWorld world) {
        mWorld = world;
        // The estimate is allocated natively at construction and freed only in finalize; nothing
        // else in this class releases it.
        mIlluminationEstimatePtr = arCreateIlluminationEstimate(mWorld.mWorldPtr);
    }

    @Override
    public void finalize() throws Throwable {
        if (mIlluminationEstimatePtr != 0) {
            // Destroy needs only the estimate pointer, not the world, so this runs even if the
            // world handle is already gone.
            arDestroyIlluminationEstimate(mIlluminationEstimatePtr);
            mIlluminationEstimatePtr = 0;
        }
        super.finalize();
    }

    /**
     * Returns color correction R, G, B and scaling factor as float[4].
     *
     * @return float[4] containing R, G, B and scaling factor values.
     */
    public float[] getColorCorrection() {
        return arGetColorCorrection(mWorld.mWorldPtr, mIlluminationEstimatePtr);
    }

    /**
     * Returns the width and the height of the environment texture.
     *
     * @return int[2] containing the width and the height of the environment texture.
     */
    public int[] getEnvironmentTextureSize() {
        return arGetEnvironmentTextureSize(mWorld.mWorldPtr, mIlluminationEstimatePtr);
    }

    /**
     * Returns the ambient spherical harmonics coefficients of the environment.
     *
     * @return float[27]. It contains 9 RGB spherical harmonics coefficients. Each coefficient has 3 color values in the sequence of RGB.
     */
    public float[] getEnvironmentalHdrAmbientSphericalHarmonics() {
        return arGetEnvironmentalHdrAmbientSphericalHarmonics(mWorld.mWorldPtr, mIlluminationEstimatePtr);
    }

    /**
     * Returns the cubemap of the environment.
     *
     * @return float[]. It contains a cubemap of the environment surrounding. The ordering of textures is POSITIVE_X, NEGATIVE_X, POSITIVE_Y, NEGATIVE_Y, POSITIVE_Z, NEGATIVE_Z. In each direction, the pixels of the cubemap is arranged in the sequence of Red, Green, Blue, Red, Green, Blue, …
     */
    public float[] getEnvironmentalHdrCubemap() {
        return arGetEnvironmentalHdrCubemap(mWorld.mWorldPtr, mIlluminationEstimatePtr);
    }

    /**
     * Returns the direction of the main directional light.
     *
     * @return float[3]. It contains the three direction components of the main directional light.
     */
    public float[] getEnvironmentalHdrMainLightDirection() {
        return arGetEnvironmentalHdrMainLightDirection(mWorld.mWorldPtr, mIlluminationEstimatePtr);
    }

    /**
     * Returns the intensity components of the main directional light.
     *
     * @return float[3]. It contains the R, G, B intensity components of the main directional light.
     */
    public float[] getEnvironmentalHdrMainLightIntensity() {
        return arGetEnvironmentalHdrMainLightIntensity(mWorld.mWorldPtr, mIlluminationEstimatePtr);
    }

    /**
     * Returns the average intensity of the fused image.
     *
     * @return float. The average pixel intensity on the fused image. Value ranges from 0 to 1.0
     */
    public float getPixelIntensity() {
        return arGetPixelIntensity(mWorld.mWorldPtr, mIlluminationEstimatePtr);
    }

    /**
     * Returns the state of the current environment light estimation.
     *
     * @return the estimation state, or NOT_VALID if the world or estimate handle is not valid.
     */
    public State getState() {
        // Guarding here keeps a released world or estimate from reaching native code; the other
        // getters have no such guard.
        if (mWorld == null || mWorld.mWorldPtr == 0 || mIlluminationEstimatePtr == 0) {
            return State.NOT_VALID;
        }
        // This can still be null if the native state matches no constant.
        return ARIlluminationEstimate.State.fromNumber(arGetState(mWorld.mWorldPtr, mIlluminationEstimatePtr));
    }

    /**
     * Returns the timestamp of the estimate.
     *
     * @return the timestamp of the estimate.
     */
    public long getTimestamp() {
        return arGetTimestamp(mWorld.mWorldPtr, mIlluminationEstimatePtr);
    }

    private native long arCreateIlluminationEstimate(long worldPtr);

    private native void arDestroyIlluminationEstimate(long lightingEstimatePtr);

    private native float[] arGetColorCorrection(long worldPtr, long lightingEstimatePtr);

    private native int[] arGetEnvironmentTextureSize(long worldPtr, long lightingEstimatePtr);

    private native float[] arGetEnvironmentalHdrAmbientSphericalHarmonics(long worldPtr, long lightingEstimatePtr);

    private native float[] arGetEnvironmentalHdrCubemap(long worldPtr, long lightingEstimatePtr);

    private native float[] arGetEnvironmentalHdrMainLightDirection(long worldPtr, long lightingEstimatePtr);

    private native float[] arGetEnvironmentalHdrMainLightIntensity(long worldPtr, long lightingEstimatePtr);

    private native float arGetPixelIntensity(long worldPtr, long lightingEstimatePtr);

    private native int arGetState(long worldPtr, long lightingEstimatePtr);

    private native long arGetTimestamp(long worldPtr, long lightingEstimatePtr);
}
