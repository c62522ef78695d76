package com.lanlefen.sensor.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Size;
import android.util.SizeF;

import com.lanlefen.service.common.util.LogUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of the SDK's camera2 cameras: the camera state guarded by mCameraOpenCloseLock, the
 * camera callback thread, and the frame ring. A subclass's image listener fills the slot
 * mSImageList[fillIndex] (only while fillIndex != processIndex) and posts its index to
 * mImageProcessHandler, whose thread hands the frame to mFrameCallback. processIndex names the
 * slot being handed on only while that runs and is -1 otherwise, so the filler never writes into
 * the slot being read, and is never stopped for good on a slot already handed on.
 */
public abstract class CameraFoundation {

    /**
     * Receives each filled frame on the image process thread. The frame slot is reused once this
     * returns.
     */
    public interface FrameCallback {
        /**
         * Not called while mImageReaderActive is false or no callback is set; that frame is
         * skipped.
         */
        void onFrame(SImageV1 image);
    }

    public Context mContext;
    public CameraManager mCameraManager;
    public CameraDevice mCameraDevice;
    public CameraCaptureSession mCaptureSession;
    public CaptureRequest.Builder mPreviewRequestBuilder;
    public CaptureRequest mPreviewRequest;
    public ImageReader mImageReader;
    // One permit: held from an open until the device callback answers, and around state changes.
    public Semaphore mCameraOpenCloseLock = new Semaphore(1);
    // 0 while a repeating request runs, 1 when closed or not previewing.
    public int mState = 1;

    public HandlerThread mBackgroundThread;
    public Handler mBackgroundHandler;
    public HandlerThread mImageProcessThread;
    public Handler mImageProcessHandler;

    // Commands 1 and 2 of the subclasses clear and set it; frames are handed on only while set.
    public AtomicBoolean mImageReaderActive = new AtomicBoolean(true);
    public FrameCallback mFrameCallback;
    /**
     * Slots are added by subclasses; every index posted to the handler must already exist in this
     * list.
     */
    public List<SImageV1> mSImageList = new ArrayList<>();
    /**
     * Volatile because the filler runs on the camera thread and the reader on the image process
     * thread.
     */
    public volatile int fillIndex = 0;
    public volatile int processIndex = -1;

    // The colour stream; 1440 x 1080 unless the subclass sets its own.
    public int mRGBWidth = 1440;
    public int mRGBHeight = 1080;
    /**
     * Stride and scanline start equal to width and height, meaning no row or plane padding.
     */
    public int mRGBStride = 1440;
    public int mRGBScanline = 1080;
    // The depth stream, where there is one (sizes from the depth calibration).
    public int mDepthWidth;
    public int mDepthHeight;
    public int mDepthStride;
    public byte[] mCalibrationBuffer;
    public int mImageBufferSize;

    // From the last capture result; null until one has come.
    public Long mCurExposureTime;
    /**
     * Boxed so that null can mean no capture result yet, or a key the device does not report.
     */
    public Long mRollingShutterSkew;
    public Float mLensAperture;
    public Integer mSensitivity;

    public float mMaxFocalLength;
    public float mFovH;
    public float mFovV;
    public long mMaxExposureTime;
    public long mMinExposureTime;
    public int mMaxSensitivity;
    public int mMinSensitivity;
    // The YUV_420_888 output sizes of the open camera, as "WxH" joined by ','.
    public String mSupportSizeStr = "";

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                                       TotalCaptureResult result) {
            mCurExposureTime = result.get(CaptureResult.SENSOR_EXPOSURE_TIME);
            mRollingShutterSkew = result.get(CaptureResult.SENSOR_ROLLING_SHUTTER_SKEW);
            mLensAperture = result.get(CaptureResult.LENS_APERTURE);
            mSensitivity = result.get(CaptureResult.SENSOR_SENSITIVITY);
        }
    };

    public CameraFoundation(Context context) {
        mContext = context;
    }

    public abstract void openCamera();

    public abstract void closeCamera();

    public abstract void startPreview();

    public abstract void doCommand(int command, ByteBuffer msg);

    /**
     * Copies image into the frame slot.
     */
    public abstract void extract(Image image, SImageV1 imageDataSet);

    /**
     * Field of view of the open camera from its longest focal length and its sensor size, in
     * degrees. Waits for a pending open to finish.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void calcFov() {
        try {
            // Blocks until the open's device callback gives the permit back, so the device is set,
            // or the open has failed, before it is read.
            mCameraOpenCloseLock.acquire();
        } catch (InterruptedException e) {
            LogUtils.LOGE("lock acquire interrupt");
            return;
        }
        try {
            if (mCameraDevice == null || mCameraManager == null) {
                LogUtils.LOGE("calc fov failed because camera device is null");
                return;
            }
            CameraCharacteristics chars = mCameraManager.getCameraCharacteristics(mCameraDevice.getId());
            float[] focalLengths = chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
            // Reset so only this camera's focal lengths count, not a value from an earlier camera.
            mMaxFocalLength = 0;
            for (float f : focalLengths) {
                if (f > mMaxFocalLength) {
                    mMaxFocalLength = f;
                }
            }
            SizeF size = chars.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
            // fov = 2 * atan(w / 2f); e.g. w 6.4 mm and f 4.0 mm give 2 * 38.66 = 77.3 degrees. A
            // focal length of 0 gives 180.
            mFovH = (float) Math.toDegrees(2 * Math.atan(size.getWidth() / (2 * mMaxFocalLength)));
            mFovV = (float) Math.toDegrees(2 * Math.atan(size.getHeight() / (2 * mMaxFocalLength)));
            LogUtils.LOGI("fov horizontal:" + mFovH + ",fov vertical:" + mFovV);
        } catch (CameraAccessException e) {
            LogUtils.LOGE("Calc fov failed can not access camera.");
        } finally {
            // Released in finally on every path, the early return included.
            mCameraOpenCloseLock.release();
        }
    }

    /**
     * Reads the YUV_420_888 output sizes of the open camera into mSupportSizeStr. Waits for a
     * pending open to finish.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setSupportSizeStr() {
        try {
            mCameraOpenCloseLock.acquire();
        } catch (InterruptedException e) {
            LogUtils.LOGE("lock acquire interrupt");
            return;
        }
        try {
            if (mCameraDevice == null || mCameraManager == null) {
                LogUtils.LOGE("get supported sizes failed because camera device is null");
                return;
            }
            CameraCharacteristics chars = mCameraManager.getCameraCharacteristics(mCameraDevice.getId());
            StreamConfigurationMap map = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            StringBuilder sizes = new StringBuilder();
            // e.g. "1920x1080,1280x720", in the order the map lists them.
            for (Size size : map.getOutputSizes(ImageFormat.YUV_420_888)) {
                // The comma goes only between entries, never leading or trailing.
                if (sizes.length() > 0) {
                    sizes.append(',');
                }
                sizes.append(size.getWidth()).append('x').append(size.getHeight());
            }
            mSupportSizeStr = sizes.toString();
            LogUtils.LOGI("supported sizes: " + mSupportSizeStr);
        } catch (CameraAccessException e) {
            LogUtils.LOGE("get supported failed can not access camera");
        } finally {
            mCameraOpenCloseLock.release();
        }
    }

    /**
     * Before onOpened the open still holds the lock, so a failure ends it; later the device is
     * only dropped.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void dropDevice(CameraDevice camera) {
        // The device is closed in both cases, so the camera is freed even when onOpened never
        // came.
        camera.close();
        if (mCameraDevice == null) {
            mCameraOpenCloseLock.release();
        } else {
            mCameraDevice = null;
        }
    }

    /**
     * Closes the capture session and the device. The caller holds mCameraOpenCloseLock.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void stopCamera() {
        // Each field is cleared after it is closed, so a second call does nothing.
        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
    }

    /**
     * The thread camera callbacks and image listeners run on.
     */
    public void startCameraBackgroundThread() {
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        // getLooper waits until the started thread has made its looper.
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    public void stopCameraBackgroundThread() {
        if (mBackgroundThread == null) {
            return;
        }
        // quitSafely lets messages already due run first; join waits for them and for the thread
        // to end.
        mBackgroundThread.quitSafely();
        try {
            mBackgroundThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Cleared so a second stop returns early and the next start makes fresh ones.
        mBackgroundThread = null;
        mBackgroundHandler = null;
    }

    /**
     * The thread filled frames are handed on from: each message's arg1 is a slot of mSImageList.
     */
    public void startImageProcessThread() {
        mImageProcessThread = new HandlerThread("ImageProcess");
        mImageProcessThread.start();
        mImageProcessHandler = new Handler(mImageProcessThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Set before the callback so the filler skips this slot while it is read.
                processIndex = msg.arg1;
                // Read once into a local, so a change made during the frame cannot bring a null
                // into the call.
                FrameCallback callback = mFrameCallback;
                // Checked per message, so frames already queued when the flag is cleared are
                // dropped.
                if (callback != null && mImageReaderActive.get()) {
                    callback.onFrame(mSImageList.get(msg.arg1));
                }
                // Reset even when the frame was skipped, which frees the slot for the filler.
                processIndex = -1;
            }
        };
    }

    public void stopImageProcessThread() {
        if (mImageProcessThread == null) {
            return;
        }
        mImageProcessThread.quitSafely();
        try {
            mImageProcessThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mImageProcessThread = null;
        mImageProcessHandler = null;
        // Reset so no slot stays claimed once the thread is gone.
        processIndex = -1;
    }
}
