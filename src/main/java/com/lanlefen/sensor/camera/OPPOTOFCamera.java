/*
 * Runs a depth-capable camera through Camera2 and turns each frame into a colour buffer and a
 * depth buffer. openCamera starts the worker threads, reads a calibration blob through a
 * characteristics key built by reflection to get the depth size, and opens the device.
 * startPreview then adds a DEPTH16 ImageReader and a SurfaceTexture as outputs and starts a
 * repeating request through a hidden session method found by reflection. Each frame reaching the
 * reader is split by extract into one of three reusable SImageV1 slots, and that slot's index is
 * posted to mImageProcessHandler. mCameraOpenCloseLock is held around changes to mCameraDevice,
 * mCaptureSession and mState, and while mState is 1 the listener drops frames.
 */
package com.lanlefen.sensor.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;

import com.lanlefen.service.common.util.LogUtils;
import com.lanlefen.service.common.util.PriorityUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class OPPOTOFCamera extends CameraFoundation {
    public static final int BIT_NUMBER_OF_BYTE = 8;
    /**
     * Inclusive byte range of the calibration blob that holds the depth width as a 4-byte
     * little-endian int, decoded by parseDataByteToInt.
     */
    public static final int TOF_WIDTH_START_INDEX = 6328;
    public static final int TOF_WIDTH_END_INDEX = 6331;
    /**
     * Inclusive byte range of the same blob that holds the depth height, read the same way as the
     * width.
     */
    public static final int TOF_HEIGHT_START_INDEX = 6324;
    public static final int TOF_HEIGHT_END_INDEX = 6327;
    /**
     * Static, so every instance shares this texture; closeSurface releases it and sets it to null.
     */
    public static SurfaceTexture sSurfaceTexture;
    /**
     * Set by loadTofCalibration from the reflectively built key; it can be null if that reflection
     * fails.
     */
    public static CameraCharacteristics.Key<byte[]> KEY_TOF_CALIBRATION_DATA;
    /**
     * Overwritten by openOppoCamera with whatever depth flag it is given.
     */
    public boolean mEnableTof = true;
    public int mCameraId = 5;
    /**
     * When true the repeating request uses continuous autofocus; otherwise focus is fixed at a set
     * distance.
     */
    public boolean mAutofocusMode = false;
    /**
     * Passed with mOPPORGBScanline to the frame-splitting helper as the row stride and row count
     * of the incoming frame, while the output stays packed at mRGBWidth.
     */
    public int mOPPORGBStride = 1472;

    public int mOPPORGBScanline = 1088;

    /**
     * Stored by doCommand 4 and handed to the OES texture update by doCommand 3, so command 4 must
     * come first or id 0 is used.
     */
    public int mOESTextureId = 0;

    public OPPOTOFCamera(Context context) {
        super(context);
        // Builds the three slots of the frame ring. extract fills entry 0 of mImageDataList with
        // colour, entry 1 with depth, and entry 0 of mImageData2List with lens data, so each slot
        // needs exactly these entries in this order.
        for (int i = 0; i < 3; i++) {
            SImageV1 sImage = new SImageV1();
            SImageDataV1 imgData1 = new SImageDataV1();
            SImageDataV1 imgData2 = new SImageDataV1();
            SImageDataV2 imgData2s = new SImageDataV2();
            sImage.mCameraStreamType = 2100;
            sImage.mImageDataList.add(imgData1);
            sImage.mImageDataList.add(imgData2);
            sImage.mImageData2List.add(imgData2s);
            mSImageList.add(sImage);
        }
    }

    /**
     * Builds the key object by reflection. Whatever class name is passed, its (String, Class)
     * constructor is called with the same fixed key name and byte[].class. Any failure, including
     * a class without that constructor, is printed and gives null.
     */
    public static Object getObjectFromInnerClass(String clazzName) {
        Object keyObject = null;
        try {
            Class<?> clazz = Class.forName(clazzName);
            if (clazz != null) {
                //获得内部类CameraCharacteristics.Key 的构造函数
                Constructor<?> constructor = clazz.getDeclaredConstructor(new Class[]{String.class, Class.class});
                //设置可见
                constructor.setAccessible(true);
                //初始化内部类CameraCharacteristics.Key 的实例
                keyObject =
                        constructor.newInstance(new Object[]{"oppo.tof.dual.calibration", byte[].class});
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return keyObject;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void loadTofCalibration(Context context) {
        // If reflection gives null, the key is null and the lookup below depends on how get treats
        // it; any exception is caught and logged at the end.
        KEY_TOF_CALIBRATION_DATA =
                (CameraCharacteristics.Key<byte[]>) getObjectFromInnerClass("android.hardware.camera2.CameraCharacteristics$Key");
        try {
            CameraManager cm = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if (cm != null) {
                // Characteristics are read from camera id "5" directly, not from the cameraId
                // later passed to openCamera.
                CameraCharacteristics chars = cm.getCameraCharacteristics("5");
                mCalibrationBuffer = chars.get(KEY_TOF_CALIBRATION_DATA);
            }
            LogUtils.LOGI("loadTofCalibration: " + (mCalibrationBuffer == null ? 0 : mCalibrationBuffer.length));
            // With no blob, mDepthWidth and mDepthHeight keep whatever values they held, and
            // extract sizes the depth buffer from them.
            if (mCalibrationBuffer == null) {
                LogUtils.LOGI(" Calibration buffer is null !!!");
            } else {
                // Height comes from the lower range of bytes and width from the higher range;
                // swapping the index constants would swap the depth dimensions.
                mDepthWidth = parseDataByteToInt(mCalibrationBuffer, TOF_WIDTH_START_INDEX, TOF_WIDTH_END_INDEX);
                mDepthHeight = parseDataByteToInt(mCalibrationBuffer, TOF_HEIGHT_START_INDEX, TOF_HEIGHT_END_INDEX);
            }
            LogUtils.LOGI("loadTofCalibration tof width  " + mDepthWidth + " tof height " + mDepthHeight);
        } catch (Exception e) {
            LogUtils.LOGI("loadTofCalibration: " + e);
        }
    }

    /**
     * 从byte数组中取int数值，本方法适用于
     * 从byte[]，小端模式（低字节开头，高字节靠后
     * ）的数组中取int
     *
     * @param src    - byte数组
     * @param offset - 从数组的第offset位开始
     * @param end    - 到数组的第end位结束（包含）
     * @return int数值
     */
    public static int parseDataByteToInt(
            byte[] src, int offset, int end) {
        // A null array, negative offset, or end past the last index gives 0 instead of throwing,
        // so a short calibration blob yields a 0 dimension.
        if (offset < 0 || src == null) {
            return 0;
        }
        if (src.length <= end) {
            return 0;
        }
        StringBuffer sb = new StringBuffer("");
        // Each byte becomes exactly 8 binary digits and is put in front of the digits built so
        // far, so later bytes end up more significant. For bytes 0x40,0x01,0x00,0x00 the string
        // becomes 00000000 00000000 00000001 01000000, which is 320.
        for (; offset <= end; offset++) {
            StringBuffer size = new StringBuffer(
                    Integer.toBinaryString(src[offset]));
            // Integer.toBinaryString sign-extends negative bytes to 32 digits, so keeping the last
            // 8 gives the unsigned byte. For example, -1 becomes 11111111.
            if (size.length() > BIT_NUMBER_OF_BYTE) {
                StringBuffer substring = new StringBuffer(size.substring(
                        size.length() - BIT_NUMBER_OF_BYTE));
                size.delete(0, size.length());
                size.append(substring);
            } else if (size.length() < BIT_NUMBER_OF_BYTE) {
                // Short results such as "0" or "101" are left-padded with zeros so every byte
                // takes exactly 8 places.
                while (size.length() < BIT_NUMBER_OF_BYTE) {
                    StringBuffer zero = new StringBuffer("0").append(size);
                    size.delete(0, size.length());
                    size.append(zero);
                }
            }
            size.append(sb);
            sb = size;
        }
        BigInteger bigInteger = new BigInteger(sb.toString(), 2);
        // Four bytes with a value of 2^31 or more wrap to a negative int through intValue.
        return bigInteger.intValue();
    }

    /**
     * close sdk camera.
     * You should make sure you close camera after openCamera called.
     */
    @Override
    public void closeCamera() {
        try {
            // No background thread means already closed (or never opened), so a second call
            // returns at once. The lock is dropped before the surface and threads are torn down,
            // which lets pending callbacks that need it finish.
            mCameraOpenCloseLock.acquire();
            //If camera has been closed, directly return.
            if (mBackgroundThread == null) {
                mCameraOpenCloseLock.release();
                return;
            }
            // Set camera state to 'closed'.
            mState = 1;
            stopCamera();
            mCameraOpenCloseLock.release();
            closeSurface();
            stopCameraBackgroundThread();
            stopImageProcessThread();
            // openCamera() passes mContext on, so a later open relies on a context being set
            // again.
            mContext = null;
            CameraUtils.releaseImageBuffer();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    public void createCustomSession(final List<Surface> outputSurfaces, final boolean isAutofocus) {
        try {
            // The lock is held across the whole setup and the finally releases it, including on
            // the early return when no device is open. openCamera keeps the lock until onOpened,
            // so this waits for the device.
            mCameraOpenCloseLock.acquire();
            if (null == mCameraDevice) {
                LogUtils.LOGE("mCameraDevice == null");
                return;
            }

            CameraCaptureSession.StateCallback stateCallback = new CameraCaptureSession.StateCallback() {
                @Override
                public void onClosed(CameraCaptureSession session) {
                    try {
                        mCameraOpenCloseLock.acquire();
                        mState = 1;
                        mCaptureSession = null;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        mCameraOpenCloseLock.release();
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    LogUtils.LOGE("Camera configure failed");
                }

                @Override
                public void onConfigured(CameraCaptureSession session) {
                    LogUtils.LOGI("Camera onConfigured");
                    mCaptureSession = session;
                    try {
                        // Every surface given to the session is also a target of the repeating
                        // request, so both the depth reader and the SurfaceTexture receive frames.
                        CaptureRequest.Builder captureSessionRequest = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
                        for (Surface surface : outputSurfaces) {
                            captureSessionRequest.addTarget(surface);
                        }
                        if (isAutofocus) {
                            captureSessionRequest.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                            captureSessionRequest.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        } else {
                            captureSessionRequest.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                            // LENS_FOCUS_DISTANCE is in diopters, so 0.3f fixes focus at about 3.3
                            // m once autofocus is off.
                            captureSessionRequest.set(CaptureRequest.LENS_FOCUS_DISTANCE, 0.3f);
                        }

                        captureSessionRequest.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                        captureSessionRequest.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF);
                        captureSessionRequest.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                                CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
                        captureSessionRequest.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF);
                        mCaptureSession.setRepeatingRequest(captureSessionRequest.build(),
                                mCaptureCallback, mBackgroundHandler);
                        mState = 0;
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }
            };

            // createCustomCaptureSession is hidden, so it is looked up by reflection
            Method createCustomCaptureSession = null;
            // getMethods searches only public methods, and the first name match is used. If none
            // is found, no session is created and nothing is logged.
            Method[] methods = mCameraDevice.getClass().getMethods();
            for (Method nextMethod : methods) {
                if (TextUtils.equals(nextMethod.getName(), "createCustomCaptureSession")) {
                    createCustomCaptureSession = nextMethod;
                    break;
                }
            }
            if (null != createCustomCaptureSession) {
                List<OutputConfiguration> outputConfigurations = new ArrayList<>();
                for (Surface surface : outputSurfaces) {
                    outputConfigurations.add(new OutputConfiguration(surface));
                }
                // Passes no input configuration, one OutputConfiguration per surface in list
                // order, the operating mode value, and the callbacks. Reflection or camera errors
                // are only printed.
                createCustomCaptureSession.invoke(mCameraDevice, null/*InputConfiguration*/,
                        outputConfigurations, 32799,
                        stateCallback, mBackgroundHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mCameraOpenCloseLock.release();
        }
    }

    /**
     * Do remote command to camera.
     *
     * @param commandId command id
     * @param msg       msg buffer for command
     */
    @Override
    public void doCommand(int commandId, ByteBuffer msg) {
        switch (commandId) {
            case 1:
                mImageReaderActive.set(false);
                break;
            case 2:
                mImageReaderActive.set(true);
                break;
            case 3:
                // Uses the id most recently stored by command 4.
                CameraUtils.updateOESTexture(mOESTextureId);
                break;
            case 4:
                if (null == msg) {
                    LogUtils.LOGE("oes texid msg buffer is null");
                    break;
                }
                // Reads four bytes at the buffer's current position using its byte order and
                // advances it. A buffer with fewer than four bytes left throws
                // BufferUnderflowException, which is not caught here.
                mOESTextureId = msg.getInt();
                break;
            default:
                break;
        }
    }

    private void closeSurface() {
        // The reader and texture may be missing if startPreview never ran, so both are checked
        // before being released.
        if (null != mImageReader) {
            mImageReader.close();
        }
        mImageReader = null;
        if (null != sSurfaceTexture) {
            sSurfaceTexture.release();
        }
        sSurfaceTexture = null;
    }

    /**
     * Extract camera frame data from image reader.
     * You may handle the frame data on whatever you want.
     *
     * @param image   frame data
     * @param sImage  extra frame data
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void extract(Image image,SImageV1 sImage) {
        // The colour output is packed at its width: rgbBufferSize is stride × height × 3 / 2. For
        // 1440×1080 that is 2,332,800 bytes. Depth uses 2 bytes per pixel, so 640×480 takes
        // 614,400.
        mRGBStride = mRGBWidth;
        int rgbBufferSize = mRGBStride * mRGBHeight * 3 / 2;
        int depthBufferSize = mDepthWidth * mDepthHeight * 2;
        mImageBufferSize = rgbBufferSize + depthBufferSize;

        SImageDataV1 rgbImageData = sImage.mImageDataList.get(0);
        // Buffers are reallocated only when too small, so a slot keeps its largest buffer and
        // later smaller frames reuse it.
        if (rgbImageData.mDataSize < rgbBufferSize) {
            rgbImageData.allocateDirect(rgbBufferSize);
        }
        //read image data
        rgbImageData.mWidth = mRGBWidth;
        rgbImageData.mHeight = mRGBHeight;
        rgbImageData.mImageFormat = 1000;
        rgbImageData.mStride = mRGBStride;
        rgbImageData.mTimeStamp = image.getTimestamp();
        // Null exposure, aperture and sensitivity values are recorded as 0 rather than left unset.
        rgbImageData.mExposureTime = (mCurExposureTime != null) ? mCurExposureTime : 0;

        SImageDataV1 depthImageData = sImage.mImageDataList.get(1);
        if (depthImageData.mDataSize < depthBufferSize) {
            depthImageData.allocateDirect(depthBufferSize);
        }
        depthImageData.mWidth = mDepthWidth;
        depthImageData.mHeight = mDepthHeight;
        depthImageData.mImageFormat = 1004;
        depthImageData.mStride = mDepthStride;
        depthImageData.mTimeStamp = image.getTimestamp();
        depthImageData.mExposureTime = (mCurExposureTime != null) ? mCurExposureTime : 0;

        // Both buffers are filled from the same Image in one call. They must already be large
        // enough, which the growth checks above ensure.
        CameraUtils.getYUVDepthDataOPPO(image, rgbImageData.mImageData, depthImageData.mImageData,
                mRGBWidth, mRGBHeight, mDepthWidth,  mDepthHeight, mOPPORGBStride, mOPPORGBScanline);

        SImageDataV2 tofImageData2 = sImage.mImageData2List.get(0);
        tofImageData2.mLensAperture = (mLensAperture != null) ? mLensAperture : 0.0f;
        tofImageData2.mSensitivity = (mSensitivity != null) ? mSensitivity : 0;
    }

    @Override
    public void openCamera() {
        // The threads are started before the device is opened because the open call below is given
        // mBackgroundHandler.
        startImageProcessThread();
        startCameraBackgroundThread();
        openOppoCamera(mContext, mCameraId, mRGBWidth, mRGBHeight, mEnableTof, mDepthWidth, mDepthHeight);
        // Runs after the open request is sent, though the device itself may still be opening on
        // the background thread.
        setSupportSizeStr();
    }

    /**
     * Stores the depth flag and loads calibration before opening, so mDepthWidth and mDepthHeight
     * are set before the first frame reaches extract. The colour and depth sizes given are not
     * read here; cameraId is the camera opened.
     */
    public void openOppoCamera(Context context, int cameraId, int rWidth, int rHeight, boolean depthEnable, int depthW, int depthH) {
        mEnableTof = depthEnable;
        loadTofCalibration(context);
        openCamera(context, cameraId);
    }

    /**
     * Start camera preview. This function should be called after onOpen would be called.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void startPreview() {
        // The reader holds up to 5 DEPTH16 images at 1800×1080 and calls the listener on
        // mBackgroundHandler. Its surface goes first in the output list.
        mImageReader = CameraHelpler.createImageReader(1800, 1080, ImageFormat.DEPTH16, 5, mYUVDepthIamgeReaderLis, mBackgroundHandler);

        List<Surface> outputSurfaces = new ArrayList<>();
        outputSurfaces.add(mImageReader.getSurface());
        // Texture name 0 is passed, so the texture is not tied to an existing GL texture at
        // creation; frames from the session are queued to it at 1440×1080.
        sSurfaceTexture = new SurfaceTexture(0);
        sSurfaceTexture.setDefaultBufferSize(1440, 1080);
        outputSurfaces.add(new Surface(sSurfaceTexture));
        createCustomSession(outputSurfaces, mAutofocusMode);
    }

    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void openCamera(Context context, int cameraId) {

        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (null == mCameraManager) {
            LogUtils.LOGE("can not get camera service");
            return;
        }

        try {
            // The lock taken here is released in onOpened, so it stays held while the device
            // opens. Waiting more than 2.5 s for it throws instead of opening.
            if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }

            mCameraManager.openCamera("" + cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice cameraDevice) {
                    LogUtils.LOGI("openCamera, onOpened, cameraDevice: " + cameraDevice);
                    mCameraDevice = cameraDevice;
                    mCameraOpenCloseLock.release();
                }

                @Override
                public void onDisconnected(CameraDevice cameraDevice) {
                    LogUtils.LOGI("openCamera, onDisconnected, cameraDevice: " + cameraDevice);
                    // The device is released before the lock is taken, so a disconnect while the
                    // lock is held elsewhere still drops the device.
                    dropDevice(cameraDevice);

                    try {
                        mCameraOpenCloseLock.acquire();
                        mState = 1;
                        mCaptureSession = null;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        mCameraOpenCloseLock.release();
                    }

                }

                @Override
                public void onError(CameraDevice cameraDevice, int error) {
                    dropDevice(cameraDevice);
                    LogUtils.LOGI("openCamera, onError, cameraDevice: " + cameraDevice);
                }

                @Override
                public void onClosed(CameraDevice cameraDevice) {
                    LogUtils.LOGI("camera closed:" + cameraDevice);
                    // mCameraDevice is cleared before the lock is taken, then mState is set to 1
                    // so the listener stops taking frames.
                    mCameraDevice = null;

                    try {
                        mCameraOpenCloseLock.acquire();
                        mState = 1;
                        mCaptureSession = null;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        mCameraOpenCloseLock.release();
                    }
                }
            }, mBackgroundHandler);
        } catch (CameraAccessException e) {
            // No device callback follows a refused open.
            mCameraOpenCloseLock.release();
            e.printStackTrace();
        } catch (InterruptedException e) {
            // Interruption during tryAcquire is rethrown unchecked, and the lock is not held at
            // that point.
            throw new RuntimeException("Interrupted while trying to lock camera opening.", e);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public ImageReader.OnImageAvailableListener mYUVDepthIamgeReaderLis
            = new ImageReader.OnImageAvailableListener() {
        private void consumeImage(ImageReader reader) {
            Image img = reader.acquireLatestImage();
            if (null != img) {
                img.close();
            }
        }

        @Override
        public void onImageAvailable(ImageReader reader) {
            // Each frame first reads mState under the lock; at 1 the method returns without
            // acquiring an image.
            PriorityUtil.bindCore();
            try {
                mCameraOpenCloseLock.acquire();
                if (mState == 1) {
                    mCameraOpenCloseLock.release();
                    return;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mCameraOpenCloseLock.release();

            // acquireLatestImage drops any older queued images, so when processing lags only the
            // newest frame is used.
            Image img = reader.acquireLatestImage();

            if (null != img) {
                // A frame is skipped when the next slot is the one being processed. With fillIndex
                // 2 and processIndex 0, slot 2 is filled, arg1 2 is posted and fillIndex becomes
                // 0. The next frame then sees 0 == 0 and is dropped until processIndex moves on.
                if (fillIndex != processIndex) {
                    extract(img,mSImageList.get(fillIndex));
                    Message msg = Message.obtain();
                    msg.arg1 = fillIndex;
                    fillIndex = (fillIndex + 1) % 3;
                    if (mImageProcessHandler != null) {
                        mImageProcessHandler.sendMessage(msg);
                    }
                }

                // The image is closed whether or not it was used, returning its buffer to the
                // reader, which holds at most 5.
                img.close();
            }

        }
    };

}
