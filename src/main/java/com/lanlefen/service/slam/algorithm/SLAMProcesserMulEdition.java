/*
 * Connects a native SLAM engine to client requests. Tagged commands initialize, start, reset and
 * destroy it, frames are forwarded once it is started, and cloud-anchor requests turn its feature
 * data or map into HTTP calls whose outcome returns to the client as shared memory. doAction runs
 * two switches in turn. The first handles anchor hosting, anchor resolving and light-estimation
 * changes, holding mSLAMLock only while it reads from the engine. The second, fully locked,
 * handles lifecycle and configuration tags. processFrame and getResultLength stay idle until the
 * start command sets both start flags.
 */
package com.lanlefen.service.slam.algorithm;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.RemoteException;

import com.lanlefen.service.aidl.IDataFlowListener;
import com.lanlefen.service.common.algorithm.AlgorithmProcesser;
import com.lanlefen.service.common.util.LogUtils;
import com.lanlefen.service.common.util.SharedMemoryPool;
import com.lanlefen.service.common.util.StringUtil;
import com.lanlefen.service.network.FeatureData;
import com.lanlefen.service.network.HttpHelper;

import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class SLAMProcesserMulEdition extends AlgorithmProcesser {
    public static final int RGB_MULTI_PLANE_HORIZON = 1;
    public static final int RGB_MULTI_PLANE_VERTICAL = 2;
    public static final int RGB_DENSE_MESH_RECON = 1<<2;
    public static final int RGBD_DENSE_MESH_RECON = 1<<3;
    public static final int ARCLOUD_ANCHOR_VERSION = 0;
    /**
     * Incoming payloads for init, host and resolve must begin with RECEIVE_MAGIC_WORD; every reply
     * built by response starts with SEND_MAGIC_WORD.
     */
    public static final int RECEIVE_MAGIC_WORD = 0x3A3B;
    public static final int SEND_MAGIC_WORD = 0xABCD;

    /**
     * Static engine shared by all instances; each constructor call replaces it.
     */
    public static SLAM mSLAM;
    /**
     * Characteristics key built by reflection in loadTofCalibration; sCalibrationBuff keeps the
     * bytes read through it, or null.
     */
    public static CameraCharacteristics.Key<byte[]> KEY_TOF_CALIBRATION_DATA;
    public static byte[] sCalibrationBuff;
    public int mTofWidth;
    public int mTofHeight;
    public Context mContext;
    public Object mSLAMLock = new Object();
    public boolean mSLAMStart = false;
    public boolean mSLAMInit = false;
    public String mPackageName = "unknow";
    public String mVersionNmae = "unknow";
    public boolean mDenseReconInit = false;
    public boolean mDenseReconStart = false;

    /**
     * Filled from the init payload and kept at these defaults until an init arrives. SLAM mode
     * 2100 makes init load depth-camera calibration first, and an object-tracking value of 1
     * enables object tracking.
     */
    public int mDenseReconMode = 2000;
    public int mUsingObjecTracking = 0;
    public int mSLAMmode = -1;

    public SLAMProcesserMulEdition(Context context, String pathToInternalDir)
    {
        super(context, pathToInternalDir);
        mContext = context;
        // mAssetManager and mPathToInternalDir come from the superclass constructor, which has
        // already run here.
        mSLAM = new SLAM(mAssetManager, mPathToInternalDir);
        LogUtils.LOGI("SLAMProcesserMulEdition");
    }

    /**
     * Builds the calibration key, then reads it from the characteristics of camera id "5". Any
     * exception is only logged. If one is thrown before the assignment, sCalibrationBuff keeps its
     * earlier value, which is null on first use.
     */
    public static void loadTofCalibration(Context context){
        KEY_TOF_CALIBRATION_DATA = (CameraCharacteristics.Key<byte[]>)getObjectFromInnerClass("android.hardware.camera2.CameraCharacteristics$Key");
        try {
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (cameraManager != null) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics("5");
                sCalibrationBuff = cameraCharacteristics.get(KEY_TOF_CALIBRATION_DATA);
            }
            if (sCalibrationBuff != null) {
                LogUtils.LOGI("loadTofCalibration: " +sCalibrationBuff.length );
            }
            if (sCalibrationBuff == null){
                LogUtils.LOGI(" Calibration buffer is null !!!");
            }
        } catch(Exception e) {
            LogUtils.LOGI("loadTofCalibration: " + e);
        }
    }

    /**
     * Creates an instance of the named class through its declared (String, Class) constructor,
     * made accessible first, passing the fixed key name and byte[].class. Any reflection failure
     * is printed and null is returned.
     */
    public static Object getObjectFromInnerClass(String className) {
        Object result = null;
        try {
            Class innerClass = Class.forName(className);
            if (innerClass != null) {
                String params = "oppo.tof.dual.calibration";
                Constructor constructor = innerClass.getDeclaredConstructor(String.class, Class.class);
                constructor.setAccessible(true);
                result = constructor.newInstance(params, byte[].class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes a reply into a new shared-memory block, hands it to the listener and then releases
     * it, even if the remote call failed. Every reply starts with SEND_MAGIC_WORD, an int 0 and a
     * code. httpResponse is read only when result is 2, which is why callers pass null with any
     * other code.
     */
    private void response(IDataFlowListener listener, int result, HttpHelper.HttpResponse httpResponse) {
        SharedMemoryPool.SharedMemoryHelper memoryHelper ;
        do {
            if (result == 2) {
                // Host reply: five ints (magic, 0, code and two lengths) make the 20 fixed bytes.
                // For example, an 8-byte anchor id and a 6-byte map id give 20 + 8 + 6 = 34 bytes.
                if (httpResponse.mode.equals("HOST")) {
                    byte[] anchorIdBytes = httpResponse.anchorId.getBytes(Charset.forName("UTF-8"));
                    byte[] mapIdBytes = httpResponse.mapId.getBytes(Charset.forName("UTF-8"));
                    int anchorIDLen = anchorIdBytes.length;
                    int mapIDLen = mapIdBytes.length;
                    memoryHelper = new SharedMemoryPool.SharedMemoryHelper(20 + anchorIDLen + mapIDLen, "cloudAnchor.callback");
                    memoryHelper.mSharedMemoryBuffer.putInt(SEND_MAGIC_WORD);
                    memoryHelper.mSharedMemoryBuffer.putInt(0);
                    memoryHelper.mSharedMemoryBuffer.putInt(httpResponse.code);
                    memoryHelper.mSharedMemoryBuffer.putInt(anchorIDLen);
                    memoryHelper.mSharedMemoryBuffer.put(anchorIdBytes);
                    memoryHelper.mSharedMemoryBuffer.putInt(mapIDLen);
                    memoryHelper.mSharedMemoryBuffer.put(mapIdBytes);
                } else {
                    // Resolve reply: 12 header bytes plus seven pose floats (28 bytes), 40 bytes
                    // in all.
                    memoryHelper = new SharedMemoryPool.SharedMemoryHelper(12 +
                            28, "cloudAnchor.callback");
                    memoryHelper.mSharedMemoryBuffer.putInt(SEND_MAGIC_WORD);
                    memoryHelper.mSharedMemoryBuffer.putInt(0);
                    memoryHelper.mSharedMemoryBuffer.putInt(httpResponse.code);
                    for(int i = 0; i < 7;++i) {
                        memoryHelper.mSharedMemoryBuffer.putFloat(httpResponse.pose[i]);
                    }
                }
            } else {
                // Failure reply: only the 12-byte header, with result as the code.
                memoryHelper = new SharedMemoryPool.SharedMemoryHelper(12, "cloudAnchor.callback");
                memoryHelper.mSharedMemoryBuffer.putInt(SEND_MAGIC_WORD);
                memoryHelper.mSharedMemoryBuffer.putInt(0);
                memoryHelper.mSharedMemoryBuffer.putInt(result);
            }
            try {
                listener.onResponse(memoryHelper.mSharedMemory);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            memoryHelper.release();
        } while (false);
    }

    @Override
    public void doAction(int tag, ByteBuffer dataBuffer, IDataFlowListener listener) {
        switch (tag) {
            // Resolve needs both init flags. It then reads the magic word, the version, the uri
            // and four header strings, each through StringUtil in this order.
            case 106: // resolve anchor
                HttpHelper.HttpResponse httpResponse;
                int resultCode = 0;
                if (!mSLAMInit || !mDenseReconInit) {
                    resultCode = -11;
                    LogUtils.LOGE("TThe algorithm has not initialized yet");
                    response(listener, resultCode, null);
                    break;
                }
                int magicNumber = dataBuffer.getInt();
                if (magicNumber != RECEIVE_MAGIC_WORD) {
                    resultCode = -11;
                    LogUtils.LOGE("The data obtained form application is wrong");
                    response(listener, resultCode, null);
                    break;
                }
                int version = dataBuffer.getInt();
                String uri = StringUtil.getStringFromByteBuffer(dataBuffer);

                HttpHelper.HeaderStruct header = new HttpHelper.HeaderStruct();
                header.packageName = StringUtil.getStringFromByteBuffer(dataBuffer);
                header.apkSignature = StringUtil.getStringFromByteBuffer(dataBuffer);
                header.appKey = StringUtil.getStringFromByteBuffer(dataBuffer);
                header.appSecret = StringUtil.getStringFromByteBuffer(dataBuffer);
                // -7 is returned if no attempt changes it. Five null feature reads end with -11;
                // otherwise the last server code is returned.
                resultCode = -7;
                for (int i = 0; i < 5; ++i) { //try to sendResolveAnchorRequest 5 times
                    FeatureData featureData;
                    // Only the feature read holds the lock; the HTTP request runs unlocked, so
                    // frames keep flowing while it waits.
                    synchronized (mSLAMLock) {
                        featureData = mSLAM.getFeature();
                    }
                    if (featureData == null) {
                        resultCode = -11;
                        LogUtils.LOGE("The feature obtained form algorithm is null");
                        continue;
                    }
                    byte[] resolveAnchorData = HttpHelper.getResolveAnchorData(featureData, uri);
                    httpResponse = HttpHelper.sendResolveAnchorRequest(resolveAnchorData, header);
                    resultCode = httpResponse.code;
                    // Code 2 sends the pose reply and returns, skipping the locked switch.
                    if (resultCode == 2) {
                        response(listener, resultCode, httpResponse);
                        return;
                    }
                }
                response(listener, resultCode, null);
                break;
            // Host payload: magic word, protocol version, a used-anchor flag, an anchor id string
            // present only when the flag is 1, seven pose floats, then the four header strings.
            case 105: // host anchor
                if (!mSLAMInit || !mDenseReconInit) {
                    LogUtils.LOGE("TThe algorithm has not initialized yet");
                    response(listener, -11, null);
                    break;
                }
                String anchorID = new String();
                float[] anchorPose = new float[7];
                int isUsedAnchor = -1;
                magicNumber = dataBuffer.getInt();
                if (magicNumber != RECEIVE_MAGIC_WORD) {
                    LogUtils.LOGE("The data obtained form application is wrong");
                    response(listener, -11, null);
                    break;
                }
                int protocolVersion = dataBuffer.getInt();
                 isUsedAnchor = dataBuffer.getInt();
                if (isUsedAnchor == 1) {
                    anchorID = StringUtil.getStringFromByteBuffer(dataBuffer);
                }
                for (int i = 0; i < 7; ++i) {
                    anchorPose[i] = dataBuffer.getFloat();
                }
                boolean isUsingAnchor = (isUsedAnchor == 1);

                HttpHelper.HeaderStruct hostHeader = new HttpHelper.HeaderStruct();
                hostHeader.packageName = StringUtil.getStringFromByteBuffer(dataBuffer);
                hostHeader.apkSignature = StringUtil.getStringFromByteBuffer(dataBuffer);
                hostHeader.appKey = StringUtil.getStringFromByteBuffer(dataBuffer);
                hostHeader.appSecret = StringUtil.getStringFromByteBuffer(dataBuffer);
                byte[] slamMap;
                // The engine map is read under the lock; a null map is reported to the client as
                // -5.
                synchronized (mSLAMLock) {
                    slamMap = mSLAM.getSLAMMap();
                }
                if (slamMap == null) {
                    response(listener, -5, null);
                    break;
                }
                HttpHelper.ExtensionField extensionField = new HttpHelper.ExtensionField();
                byte[] hostData = HttpHelper.getHostAnchorData(
                        isUsingAnchor,
                        anchorID,
                        slamMap,
                        anchorPose,
                        extensionField);
                httpResponse = HttpHelper.sendHostAnchorRequest(hostData, hostHeader);
                // The server code is returned as-is, and when it is 2, response picks the host or
                // resolve layout from httpResponse.mode.
                response(listener, httpResponse.code, httpResponse);
                break;
            case 111: // change light estimation mode
                // The light estimation mode is applied without taking mSLAMLock.
                int mode = dataBuffer.getInt();
                mSLAM.changeLightEstimationMode(mode);
                break;
        }
        synchronized (mSLAMLock) {
            switch (tag) {
                // Init destroys any existing engine first, so a bad magic word or a failed
                // initSLAM leaves the processor uninitialized and sends nothing to the listener.
                case 100: // init algorithm
                    if (mSLAMInit) {
                        LogUtils.LOGW("slam is already init");
                        mSLAM.destroySLAM();
                        mSLAMInit = false;
                        mSLAMStart = false;
                    }
                    if (mDenseReconInit) {
                        LogUtils.LOGW("denseRecon is already init");
                        mSLAM.destroyDenseRecon();
                        mDenseReconInit = false;
                        mDenseReconStart = false;
                    }
                    int magicNumber = dataBuffer.getInt();
                    if (magicNumber != RECEIVE_MAGIC_WORD) {
                        LogUtils.LOGE("init algorithm failed magic number check failed " +
                                magicNumber);
                        break;
                    }
                    // Fields must be read in exactly this order, each 4 bytes: version, output
                    // image length, width, height, depth length, point-cloud length, focus
                    // (float), ToF width, height, length and x, SLAM mode, camera distance, light
                    // estimation, three need flags, object-tracking flag, exif flag and
                    // dense-reconstruction mode. That is 20 values, or 84 bytes with the magic
                    // word.
                    int configVersion = dataBuffer.getInt();
                    int outputImageLen = dataBuffer.getInt();
                    int width = dataBuffer.getInt();
                    int height = dataBuffer.getInt();
                    int outputDepthLen = dataBuffer.getInt();
                    int outputPointCloudLen = dataBuffer.getInt();
                    float focus = dataBuffer.getFloat();
                    int tofWidth = dataBuffer.getInt();
                    int tofHeight = dataBuffer.getInt();
                    int outputTofLen = dataBuffer.getInt();
                    int outputTofX = dataBuffer.getInt();
                    mSLAMmode = dataBuffer.getInt();
                    int distanceOfCamera = dataBuffer.getInt();
                    int lightEstimation = dataBuffer.getInt();
                    int needPose = dataBuffer.getInt();
                    int needCameraPose = dataBuffer.getInt();
                    int needFeaturePoint = dataBuffer.getInt();
                    mUsingObjecTracking = dataBuffer.getInt();
                    int needExifData = dataBuffer.getInt();
                    mDenseReconMode = dataBuffer.getInt();
                    mWidth = width;
                    mHeight = height;
                    mTofWidth = tofWidth;
                    mTofHeight = tofHeight;

                    int result;
                    // Mode 2100 loads depth-camera calibration before initSLAM; the buffer passed
                    // on is null if loading found nothing.
                    if (mSLAMmode == 2100){
                        loadTofCalibration(mContext);
                        mSLAM.initReadWarpParameter(mAssetManager,mPathToInternalDir, sCalibrationBuff);
                    }
                    // Passes true together with the payload's SLAM mode and output image length;
                    // the package name is whatever the last package command set.
                    result = mSLAM.initSLAM(mAssetManager,
                            mPathToInternalDir,
                            mPackageName,
                            width, height,
                            focus,
                            true,
                            mSLAMmode,
                            outputImageLen);
                    // Applied before the result check, so the light mode is changed even when init
                    // fails.
                    mSLAM.changeLightEstimationMode(lightEstimation);
                    if (0 != result) {
                        LogUtils.LOGE("INIT SLAM ALGORITHM FAILED:" + result);
                        break;
                    }
                    mSLAMInit = true;
                    // A 32-byte shared-memory block is sent to the listener when one is given, and
                    // it is released afterwards in either case.
                    SharedMemoryPool.SharedMemoryHelper memoryHelper = new SharedMemoryPool.SharedMemoryHelper(32, "camera intrinsics");
                    if (mDenseReconMode == 2100){
                    }
                    if (listener != null) {
                        try {
                            listener.onResponse(memoryHelper.mSharedMemory);
                        } catch (RemoteException e) {
                            LogUtils.LOGE(e.getMessage());
                        }
                    }
                    memoryHelper.release();

                    //denseRecon
                    result = 0;
                    if (result != 0) {
                        LogUtils.LOGE("init denserecon failed errno:" + result);
                        break;
                    }
                    // Dense reconstruction is marked ready and the map callback registered. Object
                    // tracking and its callback are set up only when the payload's flag is 1.
                    mDenseReconInit = true;
                    mSLAM.setMapCallback();
                    if (mUsingObjecTracking == 1){
                        mSLAM.initObjectTracking(mAssetManager);
                        mSLAM.setObjectTrackingMapCallback();
                    }
                    break;
                case 101: // reset algorithm
                    // Reset keeps the init flags but clears both start flags, so processFrame
                    // drops frames until the next start (102).
                    if (!mSLAMInit || !mDenseReconInit) {
                        LogUtils.LOGE("reset slam failed because slam is not init");
                        break;
                    }
                    mSLAM.resetSLAM();
                    mSLAMStart = false;
                    mSLAM.resetDenseRecon();
                    mDenseReconStart = false;
                    mSLAM.resetObjectTracking();
                    break;
                case 102: // start algorithm
                    if (!mSLAMInit || !mDenseReconInit) {
                        LogUtils.LOGE("start slam failed because slam is not init");
                        break;
                    }
                    mSLAMStart = true;
                    mDenseReconStart = true;
                    break;
                case 10:
                // Tags 10 and 103 both need the two init flags. They tear down SLAM, object
                // tracking and dense reconstruction in that order and clear all four flags.
                case 103: // destroy algorithm
                    if (!mSLAMInit || !mDenseReconInit) {
                        LogUtils.LOGE("destroy slam failed because slam is not init");
                        break;
                    }
                    mSLAM.destroySLAM();
                    mSLAMInit = false;
                    mSLAMStart = false;
                    mSLAM.destroyObjectTracking();
                    mSLAM.destroyDenseRecon();
                    mDenseReconInit = false;
                    mDenseReconStart = false;
                    break;
                // Only the middle string is kept, as the package name for the next init. A
                // negative length makes an allocation throw.
                case 1: {
                    // three length-prefixed strings, the second one is the package name
                    ByteBuffer buffer = dataBuffer;
                    int firstLen = buffer.getInt();
                    int packageLen = buffer.getInt();
                    int thirdLen = buffer.getInt();

                    byte[] firstArray = new byte[firstLen];
                    byte[] packageName = new byte[packageLen];
                    byte[] thirdArray = new byte[thirdLen];
                    buffer.get(firstArray);
                    buffer.get(packageName);
                    buffer.get(thirdArray);
                    String first = new String(firstArray, Charset.forName("UTF-8"));
                    String name = new String(packageName, Charset.forName("UTF-8"));
                    String third = new String(thirdArray, Charset.forName("UTF-8"));

                    mPackageName = name;
                }
                break;
                case 4: {
                    // Two length-prefixed strings read through StringUtil: the package name, then
                    // the version name.
                    mPackageName = StringUtil.getStringFromByteBuffer(dataBuffer);
                    mVersionNmae = StringUtil.getStringFromByteBuffer(dataBuffer);
                    LogUtils.LOGI("set package name and version name: " + mPackageName + " : " + mVersionNmae);
                    break;
                }
                case 602: // add object
                    // Objects are added only after a successful init; the buffer's remaining bytes
                    // go to the engine.
                    if (mSLAMInit) {
                        LogUtils.LOGI("doAction: add object");
                        mSLAM.addObject(dataBuffer);
                    }

                    break;
                case 115: // set bounding box
                    if (mSLAMStart) {
                        LogUtils.LOGI("doAction: set boundingbox");

                    }
                    break;
                case 116:
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getResultLength() {
        synchronized (mSLAMLock) {
            if (!mSLAMStart || !mDenseReconStart) {
                return 8;
            }
            return mSLAM.getResultLength();
        }
    }

    @Override
    public long getResultCallbackHandler() {
        // Delegates to the engine without taking mSLAMLock.
        return mSLAM.getResultCallbackHandler();
    }

    @Override
    public void processFrame(ByteBuffer dataBuffer) {
        synchronized (mSLAMLock) {
            if (!mSLAMStart || !mDenseReconStart) {
                return;
            }
            mSLAM.processFrame(dataBuffer);
        }
    }
}
