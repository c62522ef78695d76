/*
 * Drives a native SLAM engine through numbered commands and feeds it camera frames with sensor
 * samples. doAction and processFrame share one lock and a set of init/start flags, so no command
 * runs while a frame is being parsed. The expected order is an optional package-name command, then
 * init (which sizes the shared image buffer from the frame dimensions), then start. Frames that
 * arrive before start, or after reset or destroy, return null. Frame payloads are routed by a
 * leading version number to a parser that decodes the image bytes, timestamps and sensor records
 * before handing them to the engine.
 */
package com.lanlefen.service.slam.algorithm;

import android.content.res.AssetManager;

import com.lanlefen.common.IMUConstant;
import com.lanlefen.service.common.util.LogUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class SLAMProcesser {

    /**
     * Return codes of doAction: OK for a handled command, PASS for an unrecognized tag, and the
     * negative code when reset, start or destroy arrive before a successful init.
     */
    public static final int COMMAND_RESULT_OK = 0;
    public static final int COMMAND_RESULT_PASS = 1;

    public static final int COMMAND_RESULT_ALGORITHM_NOT_INIT = -3;

    public static final int COMMAND_SLAM_INIT_ALGORITHM = 0;
    public static final int COMMAND_SLAM_RESET_ALGORITHM = 1;
    public static final int COMMAND_SLAM_START_ALGORITHM = 2;
    public static final int COMMAND_SLAM_DESTROY_ALGORITHM = 3;
    public static final int COMMAND_CHECK_AUTHORIZATION = 4;
    public static final int COMMAND_SET_PACKAGE_NAME = 5;


    /**
     * Capacity of mIMUBuffer, the float array that is reused for every sensor record.
     */
    public static final int MAX_IMU_SIZE = 10;

    public static final int RGB_MULTI_PLANE_HORIZON = 1;
    public static final int RGB_MULTI_PLANE_VERTICAL = 2;

    /**
     * Static, so every instance shares one engine; each constructor call replaces it with a new
     * SLAM built from that instance's assets and directory.
     */
    public static SLAM mSLAM;

    /**
     * Guards the flags below, mImageBuf and all calls into mSLAM made from doAction and
     * processFrame.
     */
    public Object mSLAMLock = new Object();
    public boolean mSLAMStart = false;
    public boolean mSLAMInit = false;
    public boolean mDenseReconInit = false;
    public boolean mDenseReconStart = false;
    public String mPackageName = "unknow";

    public AssetManager mAssetManager;
    public String mPathToInternalDir;

    public int mWidth;
    public int mHeight;

    /**
     * Holds one frame of width * height * 3 / 2 bytes; it is sized at init and resized by the
     * frame parser if the dimensions no longer match.
     */
    public byte[] mImageBuf;
    public float[] mIMUBuffer = new float[MAX_IMU_SIZE];
    public Map<Integer, VersionParser> mVersionParsers = new HashMap<>();

    public SLAMProcesser(AssetManager assetManager, String pathToInternalDir) {
        mAssetManager = assetManager;
        mPathToInternalDir = pathToInternalDir;
        // Only frame version 0xFF1 is registered, so processFrame returns null for any other
        // version.
        mVersionParsers.put(0xFF1, new VersionParser1());
        mSLAM = new SLAM(assetManager, pathToInternalDir);
    }

    /**
     * Runs one command under mSLAMLock and returns a COMMAND_RESULT code or, when init fails, the
     * engine's own nonzero result. Payloads are read through ByteBuffer.wrap, so multi-byte values
     * are big-endian.
     */
    public int doAction(int tag, byte[] data) {
        synchronized (mSLAMLock) {
            switch (tag) {
                case COMMAND_SLAM_INIT_ALGORITHM:
                    // Re-init tears down any existing engine first, so a later failure leaves both
                    // init flags false rather than marking a destroyed instance as ready.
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
                    // Init payload: int width, int height and float focus, 12 bytes in all.
                    ByteBuffer byteBuffer = ByteBuffer.wrap(data);
                    int width = byteBuffer.getInt();
                    int height = byteBuffer.getInt();
                    float focus = byteBuffer.getFloat();
                    mWidth = width;
                    mHeight = height;
                    // Example: 640 x 480 gives 640 * 480 * 3 / 2 = 460800 bytes. The buffer is
                    // kept when the size is unchanged and replaced otherwise.
                    int imgBufLen = mWidth * mHeight * 3 / 2;
                    if (mImageBuf == null) {
                        mImageBuf = new byte[imgBufLen];
                    } else {
                        if (mImageBuf.length != imgBufLen) {
                            mImageBuf = null;
                            mImageBuf = new byte[imgBufLen];
                        }
                    }

                    // Mode 2000 and output length 0 are fixed here. The package name set by
                    // COMMAND_SET_PACKAGE_NAME is passed in, so it must arrive before init to take
                    // effect.
                    int result = mSLAM.initSLAM(mAssetManager, mPathToInternalDir, mPackageName, width, height, focus,
                            false, 2000, 0L);
                    // On failure the engine's code goes straight back to the caller and the flags
                    // stay false, so start and reset will refuse.
                    if (0 != result) {
                        return result;
                    }
                    // A single engine init marks both SLAM and dense reconstruction as ready, and
                    // the map callback is registered only after that success.
                    mSLAMInit = true;
                    mDenseReconInit = true;
                    mSLAM.setMapCallback();
                    break;
                case COMMAND_SLAM_RESET_ALGORITHM:
                    // Reset keeps the engine initialized but clears both start flags, so frames
                    // return null until the next start command.
                    if (!mSLAMInit || !mDenseReconInit) {
                        return COMMAND_RESULT_ALGORITHM_NOT_INIT;
                    }
                    mSLAM.resetSLAM();
                    mSLAMStart = false;
                    mSLAM.resetDenseRecon();
                    mDenseReconStart = false;
                    break;
                case COMMAND_SLAM_START_ALGORITHM:
                    if (!mSLAMInit || !mDenseReconInit) {
                        return COMMAND_RESULT_ALGORITHM_NOT_INIT;
                    }
                    mSLAMStart = true;
                    mDenseReconStart = true;
                    break;
                case COMMAND_SLAM_DESTROY_ALGORITHM:
                    // Only the SLAM flag is checked here, yet both parts are destroyed and all
                    // four flags are cleared.
                    if (!mSLAMInit) {
                        return COMMAND_RESULT_ALGORITHM_NOT_INIT;
                    }
                    mSLAM.destroySLAM();
                    mSLAMInit = false;
                    mSLAMStart = false;
                    mSLAM.destroyDenseRecon();
                    mDenseReconInit = false;
                    mDenseReconStart = false;
                    break;
                case COMMAND_CHECK_AUTHORIZATION:
                    // Authorization payload: three int lengths (key, secret, signature), each
                    // followed in turn by that many bytes, decoded as UTF-8.
                    ByteBuffer auth = ByteBuffer.wrap(data);
                    int appKeyLen = auth.getInt();
                    int appSecretLen = auth.getInt();
                    int signatureLen = auth.getInt();
                    byte[] appKeyArray = new byte[appKeyLen];
                    byte[] secretArray = new byte[appSecretLen];
                    byte[] sigantureArray = new byte[signatureLen];
                    auth.get(appKeyArray);
                    auth.get(secretArray);
                    auth.get(sigantureArray);
                    String appKey = new String(appKeyArray, Charset.forName("UTF-8"));
                    String appSecret = new String(secretArray, Charset.forName("UTF-8"));
                    String signature = new String(sigantureArray, Charset.forName("UTF-8"));

                    break;
                case COMMAND_SET_PACKAGE_NAME:
                    // Payload: an int length, then that many UTF-8 bytes. A negative length makes
                    // the array allocation throw, and too few remaining bytes make get throw.
                    ByteBuffer packageArray =ByteBuffer.wrap(data);
                    int arrayLen = packageArray.getInt();
                    byte[] packageName = new byte[arrayLen];
                    packageArray.get(packageName);
                    mPackageName = new String(packageName, Charset.forName("UTF-8"));
                    LogUtils.LOGI("set package name: "+ mPackageName);
                    break;
                default:
                    return COMMAND_RESULT_PASS;
            }
        }
        return COMMAND_RESULT_OK;
    }

    /**
     * Consumes the version int and hands the rest of the buffer to the matching parser while still
     * holding the lock, so no command can change the dimensions or the image buffer mid-frame.
     * Returns the engine's result bytes, or null when not started or when the version is unknown.
     */
    public byte[] processFrame(ByteBuffer dataBuffer) {
        synchronized (mSLAMLock) {
            if (!mSLAMStart) {
                return null;
            }
            int version = dataBuffer.getInt();
            VersionParser parser = mVersionParsers.get(version);
            if (null != parser) {
                return parser.parser(dataBuffer);
            }
        }
        return null;
    }

    /**
     * Decodes one frame format from the buffer's current position and returns the engine's output
     * for that frame.
     */
    private interface VersionParser {
        byte[] parser(ByteBuffer dataBuffer);
    }


    /**
     * Layout after the version: an int that is read and skipped, width * height * 3 / 2 image
     * bytes, a frame timestamp and an image timestamp as longs, and an int record count. Each
     * record then holds an int tag, the tag's float values and a long timestamp.
     */
    private class VersionParser1 implements VersionParser {

        @Override
        public byte[] parser(ByteBuffer dataBuffer) {
            dataBuffer.getInt();
            // Uses the dimensions from the last init; if they differ from the buffer's size, the
            // buffer is reallocated before the copy.
            int imgLen = mWidth * mHeight * 3 / 2;
            if (null == mImageBuf || mImageBuf.length != imgLen) {
                mImageBuf = new byte[imgLen];
            }
            dataBuffer.get(mImageBuf, 0, imgLen);

            long frameTimeStamp = dataBuffer.getLong();
            long imageTimeStamp = dataBuffer.getLong();
            int sensorNum = dataBuffer.getInt();

            // Sensor records are all pushed to the engine before processSLAM is called for the
            // image.
            for (int i = 0; i < sensorNum; i++) {
                int tagIMU = dataBuffer.getInt();
                switch (tagIMU) {
                    case IMUConstant.IMU_ACC_TAG:
                        setImuDataOne(dataBuffer, IMUConstant.IMU_ACC_LENGTH, IMUConstant.IMU_ACC_TAG);
                        break;
                    case IMUConstant.IMU_GYRO_TAG:
                        setImuDataOne(dataBuffer, IMUConstant.IMU_GYRO_LENGTH, IMUConstant.IMU_GYRO_TAG);
                        break;
                    case IMUConstant.IMU_GRAVITY_TAG:
                        setImuDataOne(dataBuffer, IMUConstant.IMU_GRAVITY_LENGTH, IMUConstant.IMU_GRAVITY_TAG);
                        break;
                    case IMUConstant.IMU_RV_TAG:
                        setImuDataOne(dataBuffer, IMUConstant.IMU_RV_LENGTH, IMUConstant.IMU_RV_TAG);
                        break;
                    default:
                        break;
                }
            }

            // The image timestamp is passed before the frame timestamp, the reverse of the order
            // in which they were read.
            return mSLAM.processSLAM(mImageBuf, imageTimeStamp, frameTimeStamp);
        }
    }

    /**
     * Reads size floats into the shared mIMUBuffer, then the record's long timestamp, and forwards
     * them with the tag. Only the first size entries are current, because the array keeps values
     * from earlier records past that point.
     */
    private void setImuDataOne(ByteBuffer dataBuffer, int size, int tag) {
        if (MAX_IMU_SIZE < size) {
            LogUtils.LOGW("imu's size is too big " + size + " tag:" + tag);
        }
        for (int i = 0; i < size; i++) {
            mIMUBuffer[i] = dataBuffer.getFloat();
        }
        long imuTimeStamp = dataBuffer.getLong();
        mSLAM.setImuData(mIMUBuffer, size, tag, imuTimeStamp);
    }
}
