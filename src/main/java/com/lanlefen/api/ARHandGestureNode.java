package com.lanlefen.api;

import android.graphics.Rect;

import com.lanlefen.common.Vector3f;

/**
 * Wraps a native hand gesture node; every getter passes the world pointer and this node's pointer,
 * so both must still be live when it is called.
 */
public class ARHandGestureNode extends ARNode {
    public ARHandGestureNode(long nodeAddr, ARWorld world) {
        super(nodeAddr, world);
    }

    @Override
    public void finalize() throws Throwable {
        // The node pointer is zeroed after release so a second finalize skips the native call;
        // release goes through the world pointer, so the world must still hold a live handle here.
        if (this.mNodePtr != 0) {
            arHandGestureRelease(mWorld.mWorldPtr, this.mNodePtr);
            this.mNodePtr = 0;
        }
        // The superclass finalize runs after mNodePtr is already 0, so ARNode's own release branch
        // is skipped and the handle is freed only once.
        super.finalize();
    }

    /**
     * Which side of the hand faces the camera; -1 is kept as UNKNOWN so a native "no result" value
     * still maps to a constant.
     */
    public enum HandTowards {
        UNKNOWN(-1),
        PALM(0),
        THE_BACK_OF_HAND(1),
        SIDE_HAND(2);
        public int mIndex;

        HandTowards(int index) {
            mIndex = index;
        }

        /**
         * Get Enum from index
         *
         * @param index index of the param type
         * @return Param type enum
         */
        public static HandTowards fromNumber(int index) {
            // Linear scan over the constants, which is cheap at this size; an index with no
            // matching constant falls through to null.
            for (HandTowards type : HandTowards.values()) {
                if (type.getIndex() == index) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Get the index of the param
         *
         * @return index
         */
        public int getIndex() {
            return mIndex;
        }

    }

    /**
     * Native indices are 0 for right and 1 for left; -1 maps to UNKNOWN.
     */
    public enum HandSide {
        UNKNOWN(-1),
        RIGHT_HAND(0),
        LEFT_HAND(1);
        public int mIndex;

        HandSide(int index) {
            mIndex = index;
        }

        /**
         * Get Enum from index
         *
         * @param index index of the param type
         * @return Param type enum
         */
        public static HandSide fromNumber(int index) {
            // Returns null, not UNKNOWN, for any index outside -1..1, so callers must handle both.
            for (HandSide type : HandSide.values()) {
                if (type.getIndex() == index) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Get the index of the param
         *
         * @return index
         */
        public int getIndex() {
            return mIndex;
        }

    }

    /**
     * Indices run from -1 to 13 and must match the native classifier's numbering exactly;
     * reordering the constants is harmless, but changing a number breaks the mapping.
     */
    public enum HandGestureType {
        UNKNOWN(-1),
        OK(0),
        SCISSORS(1),
        THUMBS_UP(2),
        PAPER(3),
        GUN(4),
        ROCK(5),
        FINGER_HEART(6),
        FINGERTIP(7),
        WELL_PLAYED(8),
        THREE_FINGERS(9),
        FOUR_FINGERS(10),
        I_LOVE_YOU(11),
        INDEX_FINGER_AND_LITTLE_FINGER(12),
        LITTLE_FINGER(13);

        public int mIndex;

        HandGestureType(int index) {
            mIndex = index;
        }

        /**
         * Get Enum from index
         *
         * @param index index of the param type
         * @return Param type enum
         */
        public static HandGestureType fromNumber(int index) {
            // Any native value outside -1..13 yields null rather than UNKNOWN.
            for (HandGestureType type : HandGestureType.values()) {
                if (type.getIndex() == index) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Get the index of the param
         *
         * @return index
         */
        public int getIndex() {
            return mIndex;
        }

    }

    /**
     * indicate the type of this gesture.
     * @return gesture type
     */
    public HandGestureType getHandGestureType() {
        // May return null if the native side reports a type number with no constant here.
        return HandGestureType.fromNumber(arHandGestureGetHandGestureType(this.mWorld.mWorldPtr, this.mNodePtr));
    }

    /**
     * confidence of gesture type classification.
     * @return range in [0,1]
     */
    public float getHandGestureTypeConfidence() {
        return arHandGestureGetHandGestureTypeConfidence(this.mWorld.mWorldPtr, this.mNodePtr);
    }

    /**
     * Get the rect of the hand in rgb image.
     */
    public Rect getHandRect() {
        // The native call fills four ints in the order Rect's constructor takes them: left, top,
        // right, bottom.
        int[] result = new int[4];
        arHandGestureGetHandRect(this.mWorld.mWorldPtr, this.mNodePtr, result);
        return new Rect(result[0], result[1], result[2], result[3]);
    }

    public HandSide getHandSide() {
        return HandSide.fromNumber(arHandGestureGetHandSide(this.mWorld.mWorldPtr, this.mNodePtr));
    }

    public HandTowards getHandTowards() {
        return HandTowards.fromNumber(arHandGestureGetHandTowards(this.mWorld.mWorldPtr, this.mNodePtr));
    }

    /**
     * Get the coordinat of detected 2d landmarks.
     */
    public Vector3f[] getGetLandMark2DPoints() {

        // The count is read in a separate native call before the fill, so the array size assumes
        // the landmark count does not change between the two calls.
        int countOf2DLandmark = getLandMark2DCount();
        // Two floats per landmark, interleaved x,y; for example, 21 landmarks need 42 floats.
        float[] coor = new float[countOf2DLandmark * 2];
        arHandGestureGetLandMark2DArray(this.mWorld.mWorldPtr, this.mNodePtr, coor);
        Vector3f[] result = new Vector3f[countOf2DLandmark];

        for (int i = 0; i < countOf2DLandmark; ++i) {
            // z is left at the default Vector3f value, since 2D landmarks carry only x and y.
            result[i] = new Vector3f();
            result[i].x = coor[i * 2];
            result[i].y = coor[i * 2 + 1];
        }
        return result;

    }

    /**
     * Get the coordinat of detected 3d landmarks.
     */
    public Vector3f[] getGetLandMark3DPoints() {
        int countOf3DLandMark = getLandMark3DCount();
        // Three floats per landmark, interleaved x,y,z; for example, 21 landmarks need 63 floats.
        float[] coor = new float[countOf3DLandMark * 3];
        arHandGestureGetLandMark3DArray(this.mWorld.mWorldPtr, this.mNodePtr, coor);
        Vector3f[] result = new Vector3f[countOf3DLandMark];
        for (int i = 0; i < countOf3DLandMark; ++i) {
            result[i] = new Vector3f();
            result[i].x = coor[i * 3];
            result[i].y = coor[i * 3 + 1];
            result[i].z = coor[i * 3 + 2];
        }
        return result;
    }


    /**
     * Get the count of 2D Landmark.
     */
    public int getLandMark2DCount() {
        return arHandGestureGetLandMark2DCount(this.mWorld.mWorldPtr, this.mNodePtr);
    }

    /**
     * Get the count of 3D Landmarks.
     */
    public int getLandMark3DCount() {
        return arHandGestureGetLandMark3DCount(this.mWorld.mWorldPtr, this.mNodePtr);
    }

    /**
     * Get the 3d position of the palm center.
     */
    public Vector3f getPalmCenter() {
        // The native call writes x, y and z into this three-element array.
        float[] result = new float[3];
        arHandGestureGetPalmCenter(this.mWorld.mWorldPtr, this.mNodePtr, result);
        return new Vector3f(result[0], result[1], result[2]);
    }

    /**
     * Get the 3d vector of palm normal.
     */
    public Vector3f getPalmNormal() {
        float[] result = new float[3];
        arHandGestureGetPalmNormal(this.mWorld.mWorldPtr, this.mNodePtr, result);
        return new Vector3f(result[0], result[1], result[2]);
    }

    /**
     * Query to obtain rgb segement array buffer.
     */
    public byte[] getRgbSegArray() {
        // The buffer holds one byte per pixel, so a 160x120 mask needs 19200 bytes; width and
        // height come from two separate native calls made before the fill.
        int width = getRgbSegWidth();
        int height = getRgbSegHeight();
        // An int multiply with no overflow check, so the size is correct only while width*height
        // stays within int range.
        byte[] result = new byte[width * height];

        arHandGestureGetRGBSegArray(this.mWorld.mWorldPtr, this.mNodePtr, result);
        return result;
    }

    /**
     * Get the height of segmented image.
     */
    public int getRgbSegHeight() {
        return arHandGestureGetRGBSegHeight(this.mWorld.mWorldPtr, this.mNodePtr);
    }

    /**
     * Get the width of segmented image.
     */
    public int getRgbSegWidth() {
        return arHandGestureGetRGBSegWidth(this.mWorld.mWorldPtr, this.mNodePtr);
    }

    private native void arHandGestureRelease(long world, long node);

    private native void arHandGestureGetPalmCenter(long world, long node, float[] palmCenter);

    private native void arHandGestureGetPalmNormal(long world, long node, float[] palmNormal);

    private native void arHandGestureGetRGBSegArray(long serverPtr, long nodePtr, byte[] rgbSegImage);

    private native int arHandGestureGetRGBSegWidth(long world, long node);

    private native int arHandGestureGetRGBSegHeight(long world, long node);

    private native float arHandGestureGetHandGestureTypeConfidence(long world, long node);

    private native int arHandGestureGetHandGestureType(long world, long node);

    private native void arHandGestureGetHandRect(long world, long node, int[] rect);

    private native int arHandGestureGetHandSide(long world, long node);

    private native int arHandGestureGetHandTowards(long world, long node);

    private native void arHandGestureGetLandMark2DArray(long world, long node, float[] landmarks2D);

    private native int arHandGestureGetLandMark2DCount(long world, long node);

    private native void arHandGestureGetLandMark3DArray(long world, long node, float[] landmarks3D);

    private native int arHandGestureGetLandMark3DCount(long world, long node);

}
