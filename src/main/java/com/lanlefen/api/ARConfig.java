/*
 * Wraps one native configuration object tied to an ARWorld, and reads or changes its settings.
 * Each nested enum gives an option a fixed integer code that crosses the native boundary, and
 * fromNumber turns a returned code back into a constant, or null when no constant has it. Every
 * getter and setter passes both the world pointer and mConfigPtr to a private native method. The
 * pointer is created at construction when the world is usable, or adopted from the caller, and
 * destroyed in finalize once the object is collected.
 */
package com.lanlefen.api;

public class ARConfig {
    
    public enum AlgorithmType {

        UNDEFINED(0),
        SLAM(1),
        HAND_GESRURE(2),
        DENSE_RECON(3),
        IMAGE_TRACKINNG(4),
        PLANE_DETECTION(5),
        LIGHT_ILLUMINATION(6),
        CLOUD_ANCHOR(7),
        FACE_MESH(8),
        OBJECT_TRACKING(9),
        BODY_DETECT(11),
        ALL(65535);

        /**
         * The code sent to native, which is not the enum ordinal: BODY_DETECT has ordinal 10 but
         * code 11, because no constant uses 10.
         */
        public final int mIndex;

        AlgorithmType(int index) {
            this.mIndex = index;
        }

        /**
         * A linear scan over all constants, so fromNumber(11) gives BODY_DETECT while
         * fromNumber(10) gives null; callers must handle null.
         */
        public static AlgorithmType fromNumber(int number) {
            for (AlgorithmType item : AlgorithmType.values()) {
                if (item.mIndex == number) {
                    return item;
                }
            }
            return null;
        }
    }

    public enum StreamMode {

        FRONT_RGB(100),

        BACK_RGB(2000),

        BACK_RGBD(2100);

        public final int mIndex;

        StreamMode(int index) {
            this.mIndex = index;
        }

        /**
         * The codes are not contiguous, so only 100, 2000 and 2100 map to a constant;
         * fromNumber(2000) gives BACK_RGB and anything else gives null.
         */
        public static StreamMode fromNumber(int number) {
            for (StreamMode item : StreamMode.values()) {
                if (item.mIndex == number) {
                    return item;
                }
            }
            return null;
        }
    }

    public enum AlgorithmMode {

        DISABLED(0),

        ENABLED(1);

        public final int mIndex;

        AlgorithmMode(int index) {
            this.mIndex = index;
        }

        public static AlgorithmMode fromNumber(int number) {
            for (AlgorithmMode item : AlgorithmMode.values()) {
                if (item.mIndex == number) {
                    return item;
                }
            }
            return null;
        }
    }

    public enum PlaneDetectingMode {

        HORIZONTAL(1),

        VERTICAL(2),
        
        HORIZONTAL_VERTICAL(3);

        public final int mIndex;

        PlaneDetectingMode(int index) {
            this.mIndex = index;
        }

        /**
         * No constant has code 0, so fromNumber(0) gives null rather than a default mode.
         */
        public static PlaneDetectingMode fromNumber(int number) {
            for (PlaneDetectingMode item : PlaneDetectingMode.values()) {
                if (item.mIndex == number) {
                    return item;
                }
            }
            return null;
        }
    }

    public enum IlluminationEstimateMode {

        AMBIENT_INTENSITY(1),

        ENVIRONMENTAL_HDR(2);

        public final int mIndex;

        IlluminationEstimateMode(int index) {
            this.mIndex = index;
        }

        /**
         * As with the other enums, an unmatched code such as 0 or 3 gives null.
         */
        public static IlluminationEstimateMode fromNumber(int number) {
            for (IlluminationEstimateMode item : IlluminationEstimateMode.values()) {
                if (item.mIndex == number) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * If the world is null or its pointer is 0, mConfigPtr stays 0, no native config is made and
     * finalize has nothing to destroy.
     */
    public ARConfig(ARWorld world) {
        mWorld = world;
        mConfigPtr = 0;
        if ((mWorld != null) && (mWorld.mWorldPtr != 0)) {
            mConfigPtr = arCreateConfig(mWorld.mWorldPtr);
        }
    }

    @Override
    public void finalize() throws Throwable {
        // Zeroing the pointer after destroying it keeps a repeated finalize from destroying the
        // same native config twice.
        if (0 != mConfigPtr) {
            arDestroyConfig(mConfigPtr);
            mConfigPtr = 0;
        }
        super.finalize();
    }

    /**
     * Each call wraps the returned pointer in a new Java object, so two calls give two distinct
     * ARReferenceImageDatabase instances over whatever native pointer comes back.
     */
    public ARReferenceImageDatabase getARReferenceImageDatabase() {
        long imageNodeMgrPtr = arGetARReferenceImageDatabase(mWorld.mWorldPtr, mConfigPtr);
        return new ARReferenceImageDatabase(imageNodeMgrPtr, mWorld);
    }
    
    public ARReferenceObjectDatabase getARReferenceObjectDatabase(){
        long objectNodeMgrPtr = arGetARReferenceObjectDatabase(mWorld.mWorldPtr, mConfigPtr);
        return new ARReferenceObjectDatabase(objectNodeMgrPtr, mWorld);
    }

    /**
     * Returns null when the native code has no matching AlgorithmMode constant.
     */
    public AlgorithmMode getAlgorithmMode(AlgorithmType type) {
        int mode = arGetAlgorithmMode(mWorld.mWorldPtr, mConfigPtr, type.mIndex);
        return AlgorithmMode.fromNumber(mode);
    }

    public StreamMode getAlgorithmStreamMode(AlgorithmType type) {
        int mode = arGetAlgorithmStreamMode(mWorld.mWorldPtr, mConfigPtr, type.mIndex);
        return StreamMode.fromNumber(mode);
    }

    public IlluminationEstimateMode getIlluminationEstimateMode() {
        int mode = arGetIlluminationEstimateMode(mWorld.mWorldPtr, mConfigPtr);
        return IlluminationEstimateMode.fromNumber(mode);
    }

    public PlaneDetectingMode getPlaneDetectingMode() {
        int mode = arGetPlaneDetectingMode(mWorld.mWorldPtr, mConfigPtr);
        return PlaneDetectingMode.fromNumber(mode);
    }

    /**
     * Only the database's raw pointer is passed on, so a null argument throws NullPointerException
     * before any native call.
     */
    public void setARReferenceImageDatabase(ARReferenceImageDatabase imageNodeMgr) {
        arSetARReferenceImageDatabase(mWorld.mWorldPtr, mConfigPtr, imageNodeMgr.mImageNodeMgrPtr);
    }
    
    public void setARReferenceObjectDatabase(ARReferenceObjectDatabase objectNodeMgr){
        arSetARReferenceObjectDatabase(mWorld.mWorldPtr, mConfigPtr, objectNodeMgr.mReferenceObjecDatabasePtr);
    }

    /**
     * Sends the two codes, not the constants; for example, PLANE_DETECTION with ENABLED sends 5
     * and 1.
     */
    public void setAlgorithmMode(AlgorithmType type, AlgorithmMode mode) {
        arSetAlgorithmMode(mWorld.mWorldPtr, mConfigPtr, type.mIndex, mode.mIndex);
    }

    public void setAlgorithmStreamMode(AlgorithmType type, StreamMode mode) {
        arSetAlgorithmStreamMode(mWorld.mWorldPtr, mConfigPtr, type.mIndex, mode.mIndex);
    }

    public void setIlluminationEstimateMode(IlluminationEstimateMode mode) {
        arSetIlluminationEstimateMode(mWorld.mWorldPtr, mConfigPtr, mode.mIndex);
    }

    public void setPlaneDetectingMode(PlaneDetectingMode mode) {
        arSetPlaneDetectingMode(mWorld.mWorldPtr, mConfigPtr, mode.mIndex);
    }

    /**
     * Every getter and setter reads mWorld.mWorldPtr, so a config built with a null world throws
     * NullPointerException on those calls.
     */
    public final ARWorld mWorld;
    public long mConfigPtr;
    
    /**
     * Adopts an existing native pointer without creating one; finalize will still destroy it if it
     * is nonzero, so this object takes over its release.
     */
    public ARConfig(ARWorld world, long config_ptr) {
        mWorld = world;
        mConfigPtr = config_ptr;
    }

    private native long arCreateConfig(long world_ptr);

    private native void arDestroyConfig(long configPtr);

    private native long arGetARReferenceImageDatabase(long world_ptr, long config_ptr);
    
    private native long arGetARReferenceObjectDatabase(long world_ptr, long config_ptr);

    private native int arGetAlgorithmMode(long world_ptr, long config_ptr, int type);

    private native int arGetAlgorithmStreamMode(long world_ptr, long config_ptr, int type);

    private native int arGetIlluminationEstimateMode(long world_ptr, long config_ptr);

    private native int arGetPlaneDetectingMode(long world_ptr, long config_ptr);

    private native void arSetARReferenceImageDatabase(long world_ptr, long config_ptr, long imageNodeMgrPtr);
    
    private native void arSetARReferenceObjectDatabase(long world_ptr, long config_ptr, long objectNodeMgrPtr);

    private native void arSetAlgorithmMode(long world_ptr, long config_ptr, int type, int mode);

    private native void arSetAlgorithmStreamMode(long world_ptr, long config_ptr, int type, int mode);

    private native void arSetIlluminationEstimateMode(long world_ptr, long config_ptr, int mode);

    private native void arSetPlaneDetectingMode(long world_ptr, long config_ptr, int mode);
}
