/*
 * Wraps the native rgbd_slamjni library in a Java facade, where nearly every public method
 * forwards its arguments to a private native method and returns the native result unchanged. Each
 * instance keeps the asset manager and internal directory from the constructor for dense
 * reconstruction. It also holds a 4 MiB direct buffer that initSLAM allocates and processFrame
 * fills, so initSLAM must run before processFrame. Frames arrive either as ByteBuffers through
 * processFrame or as camera image objects through processFrameDirectly, while sensor samples
 * arrive through setImuData or pushSensorDirectly. hostAnchor and resolveAnchor parse a metadata
 * ByteBuffer, send map or feature data from native through HttpHelper, and pack the outcome into a
 * new ByteBuffer whose first int is 0 and whose second is the status code.
 */
package com.lanlefen.service.slam.algorithm;

import android.content.res.AssetManager;

import com.lanlefen.sensor.camera.SImageDataV1;
import com.lanlefen.sensor.camera.SImageDataV2;
import com.lanlefen.sensor.camera.SImageV1;
import com.lanlefen.service.common.util.DirectByteBufferNativeUtil;
import com.lanlefen.service.common.util.LogUtils;
import com.lanlefen.service.common.util.StringUtil;
import com.lanlefen.service.network.FeatureData;
import com.lanlefen.service.network.HttpHelper;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class SLAM {

    // first value of getResult() when the algorithm has been reset
    public static final int SLAM_RESET = 3;
    /**
     * 4 * 1024 * 1024 = 4,194,304 bytes, the fixed capacity of mCopyBuffer, which processFrame
     * copies each frame buffer into, so a frame larger than this cannot fit.
     */
    public static final int COPY_BUFFER_SIZE = 4 * 1024 * 1024;
    /**
     * Set only by the constructor and reused by initDenseRecon, which takes no asset manager of
     * its own.
     */
    public AssetManager mAssetManager;
    /**
     * Set only by the constructor and passed to native by initDenseRecon as its directory
     * argument.
     */
    public String mPathToInternalDir;
    public String mNativeLibDir;
    // buffer for copying from jni to java
    public ByteBuffer mCopyBuffer;

    static {
        // Runs once when the class is initialized; if the library cannot be loaded, the JVM throws
        // UnsatisfiedLinkError and no SLAM instance can be created.
        System.loadLibrary("rgbd_slamjni");
    }

    /**
     * Construction for SLAM algorithm
     */
    public SLAM(AssetManager ap, String pathToInternalDir) {
        // Only stores references, so no native state exists until initSLAM or initDenseRecon runs.
        mAssetManager = ap;
        mPathToInternalDir = pathToInternalDir;
    }

    /**
     * init rgbd slam algorithm
     */
    public int initSLAM(AssetManager assetManager, String dir, String configFilePath, int width, int height, float statusInterval, boolean isstartImu, int startImuCountTrigger, long callbackInterval) {
        ///initialize byte buffer here, for using data transfer between jni and java
        mCopyBuffer = ByteBuffer.allocateDirect(COPY_BUFFER_SIZE);
        // allocateDirect places the buffer outside the Java heap where JNI can address it, and
        // native order lets native code read multi-byte values without swapping.
        mCopyBuffer.order(ByteOrder.nativeOrder());
        // Returns the native status code unchanged; every call replaces mCopyBuffer with a new
        // allocation.
        return initNativeSLAM(assetManager, dir, width, height, statusInterval, isstartImu, startImuCountTrigger, callbackInterval);
    }

    /**
     * Set the resume flag in native
     */
    public void setResumeFlag() {
        setResumeFlagnative();
    }

    /**
     * Set light estimation data
     */
    public void setLightResult(byte[] bytes) {
        // The array length is sent as the size, so a null array throws NullPointerException here
        // before any native call.
        setLightEstimationResult(bytes, bytes.length);
    }

    /**
     * Change the light estimation mode (no-op)
     */
    public void changeLightEstimationMode(int lightEstimationMode) {
    }

    /**
     * The algorithm acquires the feature
     */
    public FeatureData getFeature() {
        // resolveAnchor calls the native method directly and treats a null result as error code
        // -11.
        return getNativeFeature();
    }

    /**
     * Register the map callback in native
     */
    public void setMapCallback() {
        setNativeMapCallback();
    }

    /**
     * Set the render window (no-op)
     */
    public void setWindow(long win_render, long win_disp, boolean isFullScreen) {
    }

    /**
     * Start to render binocular (no-op)
     */
    public void beginRenderEye(int eye) {
    }

    /**
     * end to render binocular (no-op)
     */
    public void endRenderEye(int eye) {
    }

    /**
     * To submit binocular data (no-op)
     */
    public void submitFrame(int tex_color, int tex_depth) {
    }

    /**
     * Set imu data
     */
    public void setImuData(float[] imu, int type, int imuindex, long timestamp) {
        // The float array, type, index and timestamp go to native as they are, with no checks on
        // the Java side.
        setNativeImuData(imu, type, imuindex, timestamp);
    }

    /**
     * The algorithm process images
     */
    public void processFrame(ByteBuffer buffer) {
        // The buffer travels with an int flag that DirectByteBufferNativeUtil.order derives from
        // its byte order, so native code can read the frame in whichever order the caller chose.
        processNativeFrame(buffer, DirectByteBufferNativeUtil.order(buffer));
        // copy the frame buffer data, then refresh the result
        DirectByteBufferNativeUtil.copyBuffer(mCopyBuffer, 0, buffer, 0, buffer.capacity());
        // The returned float array is not kept here.
        getResult();
    }

    /**
     * Update the algorithm result in native
     */
    public void updateAlgorithmResult() {
        updateAlgorithmResultNative();
    }

    /**
     * Whether a depth image is available
     */
    public boolean isDepthImageAvaliable() {
        return isDepthImageAvaliableNative();
    }

    /**
     * Get depth image size
     */
    public int getDepthImageWidth() {
        return getDepthImageWidthNative();
    }

    /**
     * Get depth image size
     */
    public int getDepthImageHeight() {
        return getDepthImageHeightNative();
    }

    /**
     * Get depth image data
     */
    public boolean getDepthImage(final long matAddress) {
        // matAddress is a raw native address that is only forwarded, and the boolean is native's
        // answer unchanged.
        return getDepthImageNative(matAddress);
    }

    /**
     * Get the view matrix for an eye
     */
    public void getViewMatrix(final long viewMatAddress, final int eye) {
        // viewMatAddress is forwarded as a raw address together with the eye index.
        getViewMatrixNative(viewMatAddress, eye);
    }

    /**
     * Predicted view matrix (always empty)
     */
    public float[] getPredictedViewMatrix() {
        // Always returns a zero-length array, so callers must check the length before indexing.
        return new float[0];
    }

    /**
     * See-through projection matrix (always empty)
     */
    public float[] getProjectionMatrixSeeThrough(float near, float far) {
        // near and far are ignored and the result always has length zero.
        return new float[0];
    }

    /**
     * Set the up-axis mode
     */
    public void setAxisUpMode(int up) {
        setAxisUpModeNative(up);
    }

    /**
     * Get the state of algorithm
     */
    public int getTrackingState() {
        return getTrackingStateNative();
    }

    /**
     * The algorithm gets out the data of the metadata and returns it to bytebuffer
     */
    public void getResultDirectly(ByteBuffer bb) {
        // Native writes into bb, and bb's byte order is passed as an int flag through the same
        // helper that processFrame uses.
        getResultDirectlyNative(bb, DirectByteBufferNativeUtil.order(bb));
    }

    /**
     * Get the length of the result
     */
    public int getResultLength() {
        // The no-argument variant; getResultLength(long) asks native for the length at a given
        // timestamp instead.
        return getResultLengthNative();
    }

    /**
     * Get the light estimation state
     */
    public int getLightEstimateState() {
        return getLightEstimateStateNative();
    }

    /**
     * Get the light estimation mode
     */
    public int getLightEstimateMode() {
        return getLightEstimateModeNative();
    }

    /**
     * Get the pixel intensity
     */
    public float getPixelIntensity() {
        return getPixelIntensityNative();
    }

    /**
     * Get light direction
     */
    public float[] getEnvironmentalHdrMainLightDirection() {
        return getEnvironmentalHdrMainLightDirectionNative();
    }

    /**
     * Get light intensity
     */
    public float[] getEnvironmentalHdrMainLightIntensity() {
        return getEnvironmentalHdrMainLightIntensityNative();
    }

    /**
     * Get spherical harmonic lighting
     */
    public float[] getSphericalHarmonicLighting() {
        return getSphericalHarmonicLightingNative();
    }

    /**
     * Get cube texture
     */
    public float[] getEnvironmentalHdrCubemap() {
        return getEnvironmentalHdrCubemapNative();
    }

    /**
     * Get environment texture size
     */
    public int[] getEnvironmentTextureSize() {
        return getEnvironmentTextureSizeNative();
    }

    /**
     * Get color correction data
     */
    public float[] getColorCorrection() {
        return getColorCorrectionNative();
    }

    /**
     * Get light time
     */
    public long getLightTimeStamp() {
        return getLightTimeStampNative();
    }

    /**
     * Get the SLAM map data, may be null
     */
    public byte[] getSLAMMap() {
        // hostAnchor calls the same native method directly and turns a null map into reply code
        // -5.
        return getNativeSLAMMap();
    }

    /**
     * Get the SLAM info string
     */
    public String getSLAMInfo() {
        return getSLAMInfoNative();
    }

    /**
     * Get the SLAM light intensity
     */
    public float getSLAMLightIntensity() {
        return getSLAMLightIntensityNative();
    }

    /**
     * Get the normal vector of the plane
     */
    public void getPlaneNormal(final long arrayAddress, final int item) {
        getPlaneNormalNative(arrayAddress, item);
    }

    /**
     * Check whether the pose lies within the plane extents
     */
    public int isPoseInExtents(float[] pose, int transCount) {
        // transCount travels with pose so the native side is told how many values to read, and the
        // int result is returned as native gives it.
        return isPoseInExtentsNative(pose, transCount);
    }

    /**
     * Check whether the pose lies within the plane polygon
     */
    public int isPoseInPolygon(float[] pose, int transCount) {
        // Same calling shape as isPoseInExtents, but routed to the polygon test in native.
        return isPoseInPolygonNative(pose, transCount);
    }

    /**
     * Get the distance from the camera to the pose
     */
    public float getDistanceFromCamera(float[] pose) {
        // The pose array goes to native as it is, and the float distance comes straight back.
        return getDistanceFromCameraNative(pose);
    }

    /**
     * Get the extent of the bounding box
     */
    public float getExtent(int type, int item) {
        return getExtentNative(type, item);
    }

    /**
     * Get the size of the bounding box in the direction of x axis
     */
    public float getExtentX(int type) {
        return getExtentXNative(type);
    }

    /**
     * Get the size of the bounding box in the direction of y axis
     */
    public float getExtentY(int type) {
        return getExtentYNative(type);
    }

    /**
     * Get the size of the bounding box in the direction of z axis
     */
    public float getExtentZ(int type) {
        return getExtentZNative(type);
    }

    /**
     * Get the plane type
     */
    public int getPlaneType(int type) {
        return getPlaneTypeNative(type);
    }

    /**
     * Get the polygon size of the plane
     */
    public int getPolygonSize(int type) {
        return getPolygonSizeNative(type);
    }

    /**
     * Get polygonPoint for plane
     */
    public void getPolygon(final long arrayAddress, final int itemCount) {
        // arrayAddress and itemCount are forwarded unchanged, and getPolygonSize is the matching
        // count query.
        getPolygonNative(arrayAddress, itemCount);
    }

    /**
     * Get the 3D polygon size of the plane
     */
    public int getPolygon3DSize(int type) {
        return getPolygon3DSizeNative(type);
    }

    /**
     * Get polygonPoint for plane
     */
    public void getPolygon3D(final long arrayAddress, final int itemCount) {
        // arrayAddress and itemCount are forwarded unchanged, and getPolygon3DSize is the matching
        // count query.
        getPolygon3DNative(arrayAddress, itemCount);
    }

    /**
     * To retrieve the center of the plane
     */
    public float[] getPlaneCenter(int type) {
        return getPlaneCenterNative(type);
    }

    /**
     * To retrieve the origin of the plane
     */
    public float[] getPlaneOriginPoint(int type) {
        return getPlaneOriginPointNative(type);
    }

    /**
     * to get ids of all planes
     */
    public int[] getAllPlaneId() {
        return getAllPlaneIdNative();
    }

    /*
     * intersect the ray with the planes
     */
    public float[] insectPlaneWithSlamResult(float[] transform, float[] direction, int[] planeID, float[] planeNormal) {
        // All four arrays are handed to native unchanged, and the float array returned is native's
        // intersection result.
        return insectPlaneWithSlamResultNative(transform, direction, planeID, planeNormal);
    }


    public float[] insectSurfaceMesh(float coord_x, float coord_y, float[] transform, float radius, int limit) {
        // Forwards the two coordinates, transform, radius and limit to native and returns its
        // float array unchanged.
        return insectSurfaceMeshNative(coord_x, coord_y, transform, radius, limit);
    }

    /**
     * Get the image intrinsics
     */
    public void getImageIntrinsics(ByteBuffer intrinsicsBuffer) {
        // Passes the buffer together with its byte-order flag, as processFrame does, so native can
        // fill it in the caller's order.
        getImageIntrinsicsNative(intrinsicsBuffer, DirectByteBufferNativeUtil.order(intrinsicsBuffer));
    }

    public int initDenseRecon(int mode) {
        // Uses the asset manager and directory kept from the constructor rather than the ones
        // given to initSLAM, and mode fills the first native parameter.
        return initNativeDenseRecon(mode, mAssetManager, mPathToInternalDir);
    }

    public void initReadWarpParameter(AssetManager assetManager, String path, byte[] data) {
        // Forwards the asset manager, path and raw bytes unchanged.
        initNativeReadWarpParameter(assetManager, path, data);
    }

    /**
     * push image to native for BUILDING GEOMETRY
     */
    public int pushKeyFrame(byte[] image, long timestamp, int width, int height, double[] FOV, double[] pixelinfo) {
        // Logs on every call before passing the image, timestamp, size, FOV and pixel info to
        // native.
        LogUtils.LOGI("SLAM.pushKeyFrame");
        return pushNativeKeyFrame(image, timestamp, width, height, FOV, pixelinfo);
    }

    /**
     * process SLAM
     */
    public byte[] processSLAM(byte[] image, long timestamp, long duration) {
        // The image bytes, timestamp and duration go to native, and the byte array it returns is
        // passed back as it is.
        return processNativeSLAM(image, timestamp, duration);
    }

    /**
     * predict pose
     */
    public byte[] predictPose(long timestamp) {
        // Returns native's byte array for the requested timestamp unchanged.
        return predictNativePose(timestamp);
    }

    /**
     * Set the bounding box
     */
    public void setBoundingBox(final long mMinAddress, final long mMaxAddress) {
        // Both arguments are raw native addresses that are forwarded without checks.
        setBoundingBoxNative(mMinAddress, mMaxAddress);
    }

    /**
     * Get the result length for a timestamp
     */
    public int getResultLength(long timestamp) {
        // Overload of getResultLength() that routes to the timestamp-aware native query.
        return getResultLengthNativeWithTimestamp(timestamp);
    }


    /*****************************************
     ** For BUILDING GEOMETRY-DenseRecon **
     *****************************************/
    /**
     * Get DenseRecon Result
     */
    public byte[] getDenseReconResult() {
        // Logs each request, then returns the native byte array unchanged.
        LogUtils.LOGI("SLAM.getDenseReconResult");
        return getNativeDenseReconResult();
    }

    /**
     * run dense recon
     */
    public int runDenseRecon() {
        // Logs each run, then returns the native status code.
        LogUtils.LOGI("SLAM.runDenseRecon");
        return runNativeDenseRecon();
    }

    /**
     * reset dense recon
     */
    public void resetDenseRecon() {
        resetNativeDenseRecon();
    }

    /**
     * process frame in dense recon
     */
    public void processDenseRecon() {
        processNativeDenseRecon();
    }

    /**
     * destroy dense recon
     */
    public void destroyDenseRecon() {
        destroyNativeDenseRecon();
    }

    /**
     * get dense mesh vertex data for rendering
     */
    public void getDenseMeshVertex(final long mVertex) {
        // mVertex is a raw address handed to native, and getDenseMeshVertexCount is its paired
        // count query.
        getDenseMeshVertexNative(mVertex);
    }

    /**
     * get dense mesh vertex count for rendering
     */
    public int getDenseMeshVertexCount() {
        return getDenseMeshVertexCountNative();
    }

    /**
     * get dense mesh normal data for rendering
     */
    public void getDenseMeshNormal(final long mNormal) {
        // mNormal is a raw address handed to native unchanged.
        getDenseMeshNormalNative(mNormal);
    }

    /**
     * get dense mesh format for rendering
     */
    public int getDenseMeshFormat() {
        return getDenseMeshFormatNative();
    }

    /**
     * get dense mesh index data for rendering
     */
    public void getDenseMeshIndex(final long mIndex) {
        // mIndex is a raw address handed to native, and getDenseMeshIndexCount is its paired count
        // query.
        getDenseMeshIndexNative(mIndex);
    }

    /**
     * get dense mesh index count for rendering
     */
    public int getDenseMeshIndexCount() {
        return getDenseMeshIndexCountNative();
    }

    /**
     * Destroy SLAM algorithm
     */
    public void destroySLAM() {
        // Tears down native SLAM state; mCopyBuffer on the Java side is left as it is.
        destroyNativeSLAM();
    }

    /**
     * Reset SLAM algorithm
     */
    public void resetSLAM() {
        resetNativeSLAM();
    }

    /*****************************************
     ** For ALGORITHM CALLBACK **
     ****************************************/

    /**
     * Get result callback handler
     */
    public long getResultCallbackHandler() {
        // The handle is an opaque long that the Java layer returns without interpreting.
        return getNativeResultCallbackHandler();
    }

    /*****************************************
     ** For VIRTUALSURFACE SCANNING **
     *****************************************/

    public int getPlaneVertexCount() {
        // Count query paired with getPlaneVertexArray, and the Java layer does not link the two
        // calls.
        return getPlaneVertexCountNative();
    }

    public void getPlaneVertexArray(final long mVertex) {
        // mVertex is a raw address forwarded unchanged.
        getPlaneVertexArrayNative(mVertex);
    }

    public int getPlaneIndexCount() {
        return getPlaneIndexCountNative();
    }

    public void getPlaneIndexArray(final long mIndex) {
        // mIndex is a raw address forwarded unchanged, and getPlaneIndexCount is its paired count
        // query.
        getPlaneIndexArrayNative(mIndex);
    }

    public int getSLAMPlaneIndex(int index) {
        return getSLAMPlaneIndexNative(index);
    }

    /**
     * Feeds the frames of a camera image object into native one by one, runs native processing,
     * then checks the first result value.
     */
    public void processFrameDirectly(SImageV1 image) {
        // A null image returns before any native call.
        if (image == null) {
            return;
        }
        int streamType = image.mCameraStreamType;
        // Stream types 2000, 2200 and 2002 use only the first list entry, setting its
        // rolling-shutter skew before its frame; an empty list throws IndexOutOfBoundsException at
        // get(0).
        if (streamType != 2000 && streamType != 2200
                && streamType != 2002) {
            // Type 2100 with exactly one entry returns without touching native; with any other
            // size, each entry goes through setFrame in list order, which means none for an empty
            // list.
            if (streamType == 2100) {
                if (image.mImageDataList.size() == 1) {
                    return;
                }
                else {
                    for (SImageDataV1 frameData : image.mImageDataList) {
                        setFrame(frameData.mImageData, frameData.mImageFormat, frameData.mWidth, frameData.mHeight, frameData.mStride, frameData.mExposureTime, frameData.mTimeStamp);
                    }
                }
            }
        } else {
            SImageDataV1 imageData = image.mImageDataList.get(0);
            setRollingShutterSkew(imageData.mRollingShutterSkew);
            setFrame(imageData.mImageData, imageData.mImageFormat, imageData.mWidth, imageData.mHeight, imageData.mStride, imageData.mExposureTime, imageData.mTimeStamp);
        }
        // Reached by every path that did not return above, including stream types that sent no
        // frame at all.
        processFrameDirectlyNative();
        // Stops when native reports SLAM_RESET (3) as the first result value, and an empty result
        // array would throw ArrayIndexOutOfBoundsException here.
        if (getResult()[0] == SLAM_RESET) {
            return;
        }
        int resultStreamType = image.mCameraStreamType;
        if (resultStreamType != 2000 && resultStreamType != 2002) {
            if (resultStreamType == 2100) {
                if (image.mImageDataList.size() == 1) {
                    return;
                }
                for (SImageDataV1 frameData : image.mImageDataList) {
                    if (frameData.mImageFormat != 1004) {
                        SImageDataV2 frameData2 = image.mImageData2List.get(0);
                    }
                }
            }
        } else {
            SImageDataV1 frameData = image.mImageDataList.get(0);
            SImageDataV2 frameData2 = image.mImageData2List.get(0);
        }
    }

    public void pushSensorDirectly(float[] data, int type, long timeStamp) {
        // Sensor values, type and timestamp go to native as they are.
        pushSensorDirectlyNative(data, type, timeStamp);
    }

    /******************************************
     ** For OBJECT TRACKING **
     *****************************************/

    public int initObjectTracking(AssetManager assets) {
        // Returns native's status code for the object-tracking setup.
        return initObjectTrackingNative(assets);
    }

    public void resetObjectTracking() {
        resetObjectTrackingNative();
    }

    public void destroyObjectTracking() {
        destroyObjectTrackingNative();
    }

    public void setObjectTrackingMapCallback() {
        setObjectTrackingMapCallbackNative();
    }

    public String getObjectTrackingInfo() {
        return getObjectTrackingInfoNative();
    }

    public float[] getCenterPose(int objectId) {
        return getCenterPoseNative(objectId);
    }

    public int[] getAllObjectId() {
        return getAllObjectIdNative();
    }

    public void getBoundingBox(final int objectId, long boundingBox) {
        getBoundingBoxNative(objectId, boundingBox);
    }

    /**
     * Unlike the other buffer methods, this computes the byte-order flag inline from
     * metaData.order() instead of through DirectByteBufferNativeUtil.
     */
    public void addObject(ByteBuffer metaData) {
        // 0 for big endian, 1 otherwise
        addObjectNative(metaData, metaData.order() == ByteOrder.BIG_ENDIAN ? 0 : 1);
    }

    public void getObjectCenterPose(final int objectId, final long refMatAddress) {
        getObjectCenterPoseNative(objectId, refMatAddress);
    }

    public void getScanningResult(final long safeBuffer, final long outPointCloud) {
        // Both arguments are raw native addresses forwarded unchanged.
        getScanningResultNative(safeBuffer, outPointCloud);
    }

    public void getScanningBoundingBoxPointCloud(final long in, final long out) {
        // in and out are raw native addresses forwarded unchanged.
        getScanningBoundingBoxPointCloudNative(in, out);
    }

    public void setObjectScanningMode(int objectScanningMode) {
        setObjectScanningModeNative(objectScanningMode);
    }

    public long getLandMarks() {
        // Returns a native value as a long that is not interpreted here, and getNumberLandMarks
        // gives the matching count.
        return getLandMarksNative();
    }

    public int getNumberLandMarks() {
        return getNumberLandMarksNative();
    }

    /**
     * Host an anchor on the server
     */
    public ByteBuffer hostAnchor(ByteBuffer metaData) {
        // The reply is a new big-endian buffer: first int 0, second the status code, then on
        // success the anchor id and the map id, each as a length-prefixed run of UTF-8 bytes.
        byte[] anchorIdBuffer;
        byte[] mapIdBuffer;
        ByteBuffer bb;
        boolean hasAnchorId = false;
        String anchorIdString = new String();
        ((Buffer) metaData).rewind();
        // Parsing starts at byte 0 whatever the caller's position; the leading int is read and
        // discarded, and the next int decides whether an anchor id string follows (1) or not (any
        // other value).
        metaData.getInt();
        int anchorIdFlag = metaData.getInt();
        hasAnchorId = anchorIdFlag == 1;
        if (anchorIdFlag == 1) {
            // When the flag is not 1, anchorIdString stays empty and hasAnchorId stays false.
            anchorIdString = StringUtil.getStringFromByteBuffer(metaData);
        }
        // Seven floats follow the optional id and are passed to the request as the vertex array.
        float[] vertex = new float[7];
        for (int i = 0; i < 7; i++) {
            vertex[i] = metaData.getFloat();
        }

        HttpHelper.HttpResponse httpResponse;
        HttpHelper.HeaderStruct headerData = new HttpHelper.HeaderStruct();
        // The four header strings follow the floats in this order, and each read continues from
        // where the previous one left metaData, so the sequence must match the writer's.
        headerData.packageName = StringUtil.getStringFromByteBuffer(metaData);
        headerData.apkSignature = StringUtil.getStringFromByteBuffer(metaData);
        headerData.appKey = StringUtil.getStringFromByteBuffer(metaData);
        headerData.appSecret = StringUtil.getStringFromByteBuffer(metaData);

        // metaData is fully parsed before the map check, so a buffer too short for the getInt or
        // getFloat reads throws BufferUnderflowException even when no map exists.
        byte[] slamMap = getNativeSLAMMap();
        if (slamMap == null) {
            // No request is sent without a map, and the 8-byte reply is 0 followed by -5.
            bb = ByteBuffer.allocate(8);
            bb.putInt(0);
            bb.putInt(-5);
            return bb;
        }

        // The request body combines the optional id, the map bytes, the vertex and a freshly
        // constructed ExtensionField.
        httpResponse = HttpHelper.sendHostAnchorRequest(HttpHelper.getHostAnchorData(hasAnchorId, anchorIdString, slamMap, vertex, new HttpHelper.ExtensionField()), headerData);
        // 2 means the request succeeded
        if (httpResponse.code == 2) {
            // The lengths written below are UTF-8 byte counts, not character counts.
            anchorIdBuffer = httpResponse.anchorId.getBytes(Charset.forName("UTF-8"));
            mapIdBuffer = httpResponse.mapId.getBytes(Charset.forName("UTF-8"));
        } else {
            // Any code other than 2 is returned as it is in an 8-byte reply.
            bb = ByteBuffer.allocate(8);
            bb.putInt(0);
            bb.putInt(httpResponse.code);
            return bb;
        }

        int anchorIdBufferLength = anchorIdBuffer.length;
        int mapIdBufferLength = mapIdBuffer.length;
        // For example, a 3-byte anchor id and a 2-byte map id give 4 + 4 + 4 + 3 + 4 + 2 = 21
        // bytes.
        bb = ByteBuffer.allocate(4 + 4 + 4 + anchorIdBufferLength + 4 + mapIdBufferLength);
        bb.putInt(0);
        bb.putInt(httpResponse.code);
        bb.putInt(anchorIdBufferLength);
        bb.put(anchorIdBuffer);
        bb.putInt(mapIdBufferLength);
        bb.put(mapIdBuffer);
        // After the puts the position sits at the end, so a reader must flip or rewind the buffer
        // first.
        return bb;
    }

    /**
     * Resolve an anchor from the server
     */
    public ByteBuffer resolveAnchor(ByteBuffer metaData) {
        ((Buffer) metaData).rewind();
        // The layout matches hostAnchor's without the flag and floats: one discarded int, the map
        // id, then the same four header strings.
        metaData.getInt();
        String mapIdString = StringUtil.getStringFromByteBuffer(metaData);

        HttpHelper.HeaderStruct headerData = new HttpHelper.HeaderStruct();
        headerData.packageName = StringUtil.getStringFromByteBuffer(metaData);
        headerData.apkSignature = StringUtil.getStringFromByteBuffer(metaData);
        headerData.appKey = StringUtil.getStringFromByteBuffer(metaData);
        headerData.appSecret = StringUtil.getStringFromByteBuffer(metaData);

        HttpHelper.HttpResponse httpResponse;
        // -7 would only be returned if the loop ran zero times. With maxAttempts at 5 the final
        // code always comes from the last attempt.
        int resultCode = -7;
        int maxAttempts = 5;
        int attempt = 0;
        // Retry up to 5 times until the anchor is resolved
        while (true) {
            if (attempt >= maxAttempts) {
                break;
            }
            // A fresh feature is fetched on every attempt, so each retry sends the current native
            // data.
            FeatureData feature = getNativeFeature();

            if (feature == null) {
                // A null feature uses up an attempt and sends no request.
                resultCode = -11;
                LogUtils.LOGE("The feature obtained form algorithm is null");
            } else {
                httpResponse = HttpHelper.sendResolveAnchorRequest(HttpHelper.getResolveAnchorData(feature, mapIdString), headerData);
                resultCode = httpResponse.code;

                if (resultCode == 2) {
                    // The success reply is 4 + 4 + 7 * 4 = 36 bytes, and it reads pose[0] through
                    // pose[6], so the response pose needs at least seven values.
                    ByteBuffer bb = ByteBuffer.allocate(4 + 4 + 7 * 4);
                    bb.putInt(0);
                    bb.putInt(httpResponse.code);
                    for (int i = 0; i < 7; i++) {
                        bb.putFloat(httpResponse.pose[i]);
                    }
                    return bb;
                }
            }

            // Attempts follow each other with no pause; for example, four null features followed
            // by a response with code 3 end the loop with resultCode 3.
            ++attempt;
        }

        // The fallback reply carries the code from the last attempt.
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.putInt(0);
        bb.putInt(resultCode);
        return bb;
    }

    /**********************************
     ** native function declaration **
     ********************************/
    private native void updateAlgorithmResultNative();

    /**
     * The native parameter names differ from initSLAM's: statusInterval arrives as epsilon and
     * isstartImu as applyMap.
     */
    private native int initNativeSLAM(AssetManager am, String settingPath, int width, int height, float epsilon, boolean applyMap, int startImuCountTrigger,
                                      long callbackInterval);

    private native void setResumeFlagnative();

    private native void setLightEstimationResult(byte[] value, int sizeIndex);

    /**
     * processFrameDirectly compares element 0 of this array with SLAM_RESET.
     */
    private native float[] getResult();

    /**
     * Called once per frame entry by processFrameDirectly, after setRollingShutterSkew for the
     * single-frame stream types.
     */
    private native void setFrame(ByteBuffer imgData, int imgFormat, int imageWidth, int imageHeight, int stride, long exposureTime, long timeStamp);

    private native void setNativeMapCallback();

    private native void setNativeImuData(float[] gyr, int type, int stateNow, long timestamp);

    /**
     * byteOrderOrdinal is the value DirectByteBufferNativeUtil.order computes for input.
     */
    private native void processNativeFrame(ByteBuffer input, int byteOrderOrdinal);

    private native boolean isDepthImageAvaliableNative();

    private native int getDepthImageWidthNative();

    private native int getDepthImageHeightNative();

    private native boolean getDepthImageNative(final long matAddress);

    private native void getViewMatrixNative(final long viewMatAddress, final int eye);

    private native void setAxisUpModeNative(int autoUpEnabled);

    private native int getTrackingStateNative();

    private native void getResultDirectlyNative(final ByteBuffer returnValue, final int byteOrderOrdinal);

    private native int getLightEstimateStateNative();

    private native int getLightEstimateModeNative();

    private native float getPixelIntensityNative();

    private native float[] getEnvironmentalHdrMainLightDirectionNative();

    private native float[] getEnvironmentalHdrMainLightIntensityNative();

    private native float[] getSphericalHarmonicLightingNative();

    private native float[] getEnvironmentalHdrCubemapNative();

    private native int[] getEnvironmentTextureSizeNative();

    private native float[] getColorCorrectionNative();

    private native long getLightTimeStampNative();

    private native byte[] getNativeSLAMMap();

    private native String getSLAMInfoNative();

    private native float getSLAMLightIntensityNative();

    private native void getPlaneNormalNative(final long arrayAddress, final int item);

    private native float[] getCenterPoseNative(final int objectId);

    private native void addObjectNative(final ByteBuffer metaData, int byteOrderOrdinal);

    private native void setBoundingBoxNative(final long safeBuffer, final long outPointCloud);

    private native int getResultLengthNativeWithTimestamp(long timestamp);

    private native byte[] getNativeDenseReconResult();

    private native int runNativeDenseRecon();

    /**
     * initDenseRecon passes its mode in the first slot, which is declared here as width.
     */
    private native int initNativeDenseRecon(int width, AssetManager am, String dir);

    private native void resetNativeDenseRecon();

    private native void processNativeDenseRecon();

    private native void destroyNativeDenseRecon();

    private native void getDenseMeshVertexNative(final long vertex);

    private native int getDenseMeshVertexCountNative();

    private native void getDenseMeshNormalNative(final long normal);

    private native int getDenseMeshFormatNative();

    private native void getDenseMeshIndexNative(final long index);

    private native int getDenseMeshIndexCountNative();

    private native void destroyNativeSLAM();

    private native void resetNativeSLAM();

    private native void processFrameDirectlyNative();

    private native float[] getPlaneCenterNative(int type);

    private native float[] getPlaneOriginPointNative(int type);

    private native float getDistanceFromCameraNative(float[] pose);

    /**
     * Set only for the single-frame stream types in processFrameDirectly, just before their
     * setFrame call.
     */
    private native void setRollingShutterSkew(long shutterSkew);

    private native byte[] predictNativePose(long timestamp);

    private native float getExtentNative(int type, int item);

    private native float getExtentXNative(int type);

    private native float getExtentYNative(int type);

    private native float getExtentZNative(int type);

    private native int getPlaneTypeNative(int type);

    private native int getPolygonSizeNative(int type);

    private native void getPolygonNative(final long arrayAddress, final int itemCount);

    private native void getPolygon3DNative(final long arrayAddress, final int itemCount);

    private native int getPolygon3DSizeNative(int type);

    private native int getPlaneVertexCountNative();

    private native int getPlaneIndexCountNative();

    private native void getPlaneVertexArrayNative(final long v);

    private native void getPlaneIndexArrayNative(final long i);

    private native int getSLAMPlaneIndexNative(int index);

    private native int[] getAllPlaneIdNative();

    private native float[] insectPlaneWithSlamResultNative(float[] transform, float[] direction, int[] planeID, float[] planeNormal);

    private native float[] insectSurfaceMeshNative(float coord_x, float coord_y, float[] transform, float radius, int limit);

    private native void getImageIntrinsicsNative(final ByteBuffer intrinsicsBuffer, int byteOrderOrdinal);

    private native int isPoseInExtentsNative(float[] trans, int transCount);

    private native int isPoseInPolygonNative(float[] trans, int polygonCount);

    private native void pushSensorDirectlyNative(float[] sensor, int type, long timeStamp);

    private native byte[] processNativeSLAM(byte[] image, long timestamp, long duration);

    private native int pushNativeKeyFrame(byte[] image, long timestamp, int width, int height, double[] FOV, double[] pixelinfo);

    private native int initObjectTrackingNative(AssetManager assets);

    private native void resetObjectTrackingNative();

    private native void destroyObjectTrackingNative();

    private native void setObjectTrackingMapCallbackNative();

    private native String getObjectTrackingInfoNative();

    private native int[] getAllObjectIdNative();

    private native void getBoundingBoxNative(final int objectId, long boundingBox);

    private native void getObjectCenterPoseNative(final int objectId, final long refMatAddress);

    private native void getScanningResultNative(final long safeBuffer, final long outPointCloud);

    private native int getScanningResultSizeNative();

    private native void getScanningBoundingBoxPointCloudNative(final long in, final long out);

    private native void setObjectScanningModeNative(int objectScanningMode);

    private native int getResultLengthNative();

    private native long getNativeResultCallbackHandler();

    private native void initNativeReadWarpParameter(AssetManager mAssetManager, String path, byte[] data);

    private native FeatureData getNativeFeature();

    private native long getLandMarksNative();

    private native int getNumberLandMarksNative();
}
