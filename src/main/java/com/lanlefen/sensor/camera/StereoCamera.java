/*
 * Drives one Camera2 device, the one whose id matches getStereoCameraId, as a 1280x400 YUV source,
 * and hands its frames to a processing thread through three reusable SImageV1 slots. openCamera
 * starts the image-processing and camera background threads, opens the device and then reads its
 * characteristics. startPreview creates an ImageReader and a capture session with a fixed-focus,
 * auto-exposure repeating request. Each frame that arrives on the reader's listener is copied by
 * extract into the next free slot and announced by a Message whose arg1 is the slot index.
 * mCameraOpenCloseLock guards mCameraDevice, mCaptureSession and mState across the caller's thread
 * and the device and session callbacks; mState is 0 only while a repeating request runs and 1
 * after a stop or close.
 */
package com.lanlefen.sensor.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Message;
import android.util.Range;
import android.util.Size;
import android.util.SizeF;
import android.view.Surface;

import static com.lanlefen.service.common.util.LogUtils.LOGE;
import static com.lanlefen.service.common.util.LogUtils.LOGI;
import static com.lanlefen.service.common.util.LogUtils.LOGW;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StereoCamera extends CameraFoundation {
    /**
     * Passed on to openCamera2 by openCamera; the device that gets opened is chosen by
     * getStereoCameraId, not by this value.
     */
    public int mCameraType;
    /**
     * Used as CONTROL_AE_TARGET_FPS_RANGE in onConfigured; equal lower and upper bounds ask auto
     * exposure to hold the frame rate at 30 frames per second instead of slowing it down in low
     * light.
     */
    @TargetApi(21)
    public Range<Integer> mFPSRange = new Range<>(30, 30);


    public StereoCamera(Context context, int cameraType) {
        super(context);
        mCameraType = cameraType;

        // Three slots let the listener fill one while the processing side reads another; each slot
        // carries exactly one SImageDataV1 and one SImageDataV2, which extract reads at index 0.
        for (int i = 0; i < 3; ++i) {
            SImageV1 image = new SImageV1();
            SImageDataV1 data = new SImageDataV1();
            SImageDataV2 data2 = new SImageDataV2();
            image.mCameraStreamType = 2200;
            image.mImageDataList.add(data);
            image.mImageData2List.add(data2);
            mSImageList.add(image);
        }

        // 1280x400 is also the ImageReader size used in startPreview; mRGBStride is only a
        // starting value, since extract replaces it with each frame's own stride.
        mRGBWidth = 1280;
        mRGBHeight = 400;
        mRGBStride = 1280;
        mRGBScanline = 400;
    }

    /**
     * Returns the output sizes the open device offers for an ImageFormat constant, or null when no
     * device or manager exists yet, the characteristics cannot be read, or the wait for the lock
     * is interrupted. Holding the lock keeps a device callback from swapping mCameraDevice while
     * its id is read.
     */
    @TargetApi(21)
    private List<Size> getSupportsSizes(int format) {
        try {
            mCameraOpenCloseLock.acquire();
            if (mCameraDevice == null || mCameraManager == null) {
                return null;
            }
            try {
                String cameraId = mCameraDevice.getId();
                CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(cameraId);
                StreamConfigurationMap scm = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                Size[] sizes = scm.getOutputSizes(format);
                return Arrays.asList(sizes);
            } catch (CameraAccessException e) {
                LOGE("get supported failed can not access camera");
                return null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;
        } finally {
            mCameraOpenCloseLock.release();
        }
    }

    /**
     * Compared in openCamera2 against every entry of getCameraIdList; if no device has this id,
     * openCamera2 returns without opening anything.
     */
    private String getStereoCameraId() {
        return "1";
    }

    /**
     * Fetches the CameraManager only when none is held yet, so repeated calls keep the existing
     * one.
     */
    @TargetApi(21)
    private void obtainCameraService() {
        if (mCameraManager == null && mContext != null) {
            mCameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            if (mCameraManager == null) {
                LOGE("can not get camera service");
            }
        }
    }

    /**
     * Records the chosen camera's largest focal length and its exposure-time and sensitivity
     * limits, then starts an asynchronous open whose callbacks run on mBackgroundHandler. The lock
     * taken just before openCamera stays held until a device callback releases it, so calcFov,
     * called next from openCamera, waits on it and sees mCameraDevice only after the open has
     * settled. An access failure from the id list or from the open request is logged and the
     * method returns.
     */
    @SuppressLint("MissingPermission")
    @TargetApi(21)
    private void openCamera2(int cameraType) {
        if (mCameraManager == null && mContext != null) {
            mCameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
            if (mCameraManager == null) {
                LOGE("can not get camera service");
                return;
            }
        }

        try {
            for (String id : mCameraManager.getCameraIdList()) {
                CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(id);

                if (id.equals(getStereoCameraId())) {
                    LOGI("choose stereo camera id: " + id);
                    float[] focalLengths = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                    LOGI("available focal lengths: " + Arrays.toString(focalLengths));
                    // Starting at 0 and keeping the maximum: for lengths {2.1, 3.5} the field ends
                    // as 3.5.
                    mMaxFocalLength = 0;
                    for (float f : focalLengths) {
                        if (f > mMaxFocalLength) {
                            mMaxFocalLength = f;
                        }
                    }

                    Range<Long> expoTime = characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
                    // When a key is absent the previous limits are kept unchanged.
                    if (expoTime != null) {
                        mMaxExposureTime = expoTime.getUpper();
                        mMinExposureTime = expoTime.getLower();
                    }

                    Range<Integer> sensitivity = characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
                    if (sensitivity != null) {
                        mMaxSensitivity = sensitivity.getUpper();
                        mMinSensitivity = sensitivity.getLower();
                    }

                    try {
                        // If the lock is not free within 2500 ms the RuntimeException is not
                        // caught in this method and leaves openCamera.
                        if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                            throw new RuntimeException("time out waiting to lock camera opening");
                        }
                        mCameraManager.openCamera(id, new CameraDevice.StateCallback() {
                            @Override
                            public void onOpened(CameraDevice camera) {
                                //This method is called when the camera is opened.
                                LOGI("camera open:" + camera);
                                mCameraDevice = camera;
                                // Releasing here pairs with the tryAcquire before openCamera;
                                // an error or disconnect that ends the open releases instead.
                                mCameraOpenCloseLock.release();
                            }

                            @Override
                            public void onDisconnected(CameraDevice camera) {
                                LOGI("camera disconnected:" + camera);
                                // An open still under way is ended; the lock is then taken again
                                // to reset the session state under mutual exclusion.
                                dropDevice(camera);
                                try {
                                    mCameraOpenCloseLock.acquire();
                                    // 1 means no repeating request runs, so the image listener
                                    // drops frames and startPreview will build a new session.
                                    mState = 1;
                                    mCaptureSession = null;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                } finally {
                                    mCameraOpenCloseLock.release();
                                }
                            }

                            @Override
                            public void onError(CameraDevice camera, int error) {
                                LOGI("camera error:" + error);
                                dropDevice(camera);
                            }

                            @Override
                            public void onClosed(CameraDevice camera) {
                                LOGI("camera closed:" + camera);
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
                        // Caught by the outer catch, which logs it; the search over ids ends
                        // there.
                        throw e;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Only the first matching id is used; later ids are not examined.
                    return;
                }
            }

        } catch (CameraAccessException e) {
            LOGE("open camera failed Can not access camera");
        }
    }

    /**
     * Re-reads the open device's focal lengths and physical sensor size under the lock; the
     * physical size is only logged, not used for the field of view. Nothing happens when mContext
     * is null, as after closeCamera, and only an error is logged when no device is open.
     */
    @TargetApi(21)
    @Override
    public void calcFov()
    {
        if (mContext != null) {
            try {
                CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
                mCameraOpenCloseLock.acquire();
                if (mCameraDevice != null) {
                    String cameraId = mCameraDevice.getId();
                    CameraCharacteristics chars = manager.getCameraCharacteristics(cameraId);
                    float[] focalLengths = chars.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                    LOGI("available focal lengths: " + Arrays.toString(focalLengths));
                    mMaxFocalLength = 0;
                    for (float f : focalLengths) {
                        if (f > mMaxFocalLength) {
                            mMaxFocalLength = f;
                        }
                    }
                    SizeF pSize = chars.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                    // The field of view of the stereo camera is fixed
                    mFovH = 96.3372f;

                    mFovV = 69.8185f;
                    LOGI("phsical width:" + pSize.getWidth() + ",height:" + pSize.getHeight() + ",fov horizontal:" + mFovH + ",fov vertical:" + mFovV);
                } else {
                    LOGE("calc fov failed because camera device is null");
                }
            } catch (CameraAccessException e) {
                LOGE("Calc fov failed can not access camera.");
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                mCameraOpenCloseLock.release();
            }
        }
    }

    /**
     * Copies one YUV_420_888 frame and the current capture settings into slot fillImage. The size
     * counts a full Y plane plus two quarter-size chroma planes, 1.5 bytes per pixel: with stride
     * 1280 and height 400 it is 400 * 1280 * 3 / 2 = 768000 bytes. The direct buffer is
     * reallocated only when smaller than that, so a slot keeps its buffer across frames of the
     * same layout.
     */
    @TargetApi(19)
    public void extract(Image image, SImageV1 fillImage)
    {
        // Taken from each frame, so the buffer size follows the row layout the image actually has
        // rather than the nominal width.
        mRGBStride = CameraUtils.getYUV420Stride(image);
        mImageBufferSize = mRGBHeight * mRGBStride * 3 / 2;
        SImageDataV1 imageData = fillImage.mImageDataList.get(0);
        if (imageData.mDataSize < mImageBufferSize) {
            imageData.allocateDirect(mImageBufferSize);
        }

        imageData.mWidth = mRGBWidth;
        imageData.mHeight = mRGBHeight;
        imageData.mImageFormat = CameraUtils.getYUV420Format(image);
        imageData.mStride = mRGBStride;
        imageData.mTimeStamp = image.getTimestamp();
        // Capture values that are still null are stored as 0 instead of being left from an earlier
        // frame.
        imageData.mExposureTime = mCurExposureTime == null ? 0 : mCurExposureTime;
        CameraUtils.getYUV420Data(image, imageData.mImageData);

        SImageDataV2 imageData2 = fillImage.mImageData2List.get(0);
        imageData2.mLensAperture = mLensAperture == null ? 0.0f : mLensAperture;
        imageData2.mSensitivity = mSensitivity == null ? 0 : mSensitivity;
    }

    /**
     * calcFov has to follow openCamera2 because it reads mCameraDevice, which it sees only once
     * the open callback has released the lock taken in openCamera2.
     */
    @TargetApi(21)
    @Override
    public void openCamera() {
        //Start the background threads.
        startImageProcessThread();
        startCameraBackgroundThread();
        obtainCameraService();
        //Connection camera.
        openCamera2(mCameraType);

        //Calc fov.
        calcFov();
        // Set supported sizes.
        setSupportSizeStr();
    }

    /**
     * Stops the session and threads first, then closes the reader; with mContext set to null,
     * later calcFov calls do nothing.
     */
    @Override
    public void closeCamera()
    {
        closeCamera2();
        if (mImageReader != null) {
            mImageReader.close();
        }
        mImageReader = null;
        mContext = null;
    }


    public void closeCamera2()
    {
        LOGI("close camera");
        try {
            mCameraOpenCloseLock.acquire();
            // A second close, or one before the camera was opened, returns early so stopCamera and
            // thread shutdown run at most once per open.
            if (mBackgroundThread == null) {
                mCameraOpenCloseLock.release();
                return;
            }
            // Set under the lock before stopCamera, so frames still reaching the image listener
            // are dropped.
            mState = 1;
            stopCamera();
            mCameraOpenCloseLock.release();

            // Threads are stopped only after the lock is released; the image listener and the
            // device and session callbacks acquire this same lock.
            stopCameraBackgroundThread();
            stopImageProcessThread();
        } catch (InterruptedException e) {
            LOGE("lock acquire interrupt");
        }
    }

    /**
     * Command 2 sets mImageReaderActive and command 1 clears it; any other command is ignored, and
     * cmdData is not read.
     */
    @Override
    public void doCommand(int cmd, ByteBuffer cmdData) {
        switch (cmd) {
            case 2:
                mImageReaderActive.set(true);
                break;
            case 1:
                mImageReaderActive.set(false);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the handler given to the ImageReader in startPreview and checks mState under the
     * lock before taking a frame.
     */
    @TargetApi(19)
    public ImageReader.OnImageAvailableListener mOnImageAvailableListenerClient = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            try {
                mCameraOpenCloseLock.acquire();
                // While preview is stopped the frame is not acquired at all and stays queued in
                // the reader.
                if (mState == 1) {
                    mCameraOpenCloseLock.release();
                    return;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mCameraOpenCloseLock.release();
            // acquireLatestImage discards older queued frames, so a slow listener skips frames
            // instead of falling behind.
            Image image = imageReader.acquireLatestImage();
            if (image == null) {
                return;
            }
            // When the next slot to fill equals processIndex the frame is dropped, so that slot is
            // not overwritten. Example: with fillIndex 2 and processIndex 0, slot 2 is filled, the
            // message carries arg1 = 2 and fillIndex wraps to 0; the next frame then finds
            // fillIndex == processIndex and is skipped until processIndex changes.
            if (fillIndex != processIndex) {
                SImageV1 fillImage = mSImageList.get(fillIndex);
                extract(image, fillImage);
                Message msg = Message.obtain();
                msg.arg1 = fillIndex;
                fillIndex = (fillIndex + 1) % 3;
                if (mImageProcessHandler != null) {
                    mImageProcessHandler.sendMessage(msg);
                }

            }
            // Closed on every path after a successful acquire, skipped frames included, so the
            // reader's limited image queue does not fill up.
            image.close();
        }
    };


    /**
     * Creates a 1280x400 YUV_420_888 reader whose listener runs on mBackgroundHandler and uses its
     * surface as the session's only target.
     */
    @TargetApi(19)
    @Override
    public void startPreview() {
        LOGI("start preview single stream");
        mImageReader = CameraHelpler.createImageReader(mRGBWidth, mRGBHeight, ImageFormat.YUV_420_888, 5, mOnImageAvailableListenerClient, mBackgroundHandler);
        startPreview(Arrays.asList(mImageReader.getSurface()));
    }

    /**
     * Builds a TEMPLATE_RECORD request aimed at every surface and asks the device for a session;
     * the request settings and the repeating request are applied later in onConfigured on
     * mBackgroundHandler, and only then does mState become 0. An empty list, no open device, or
     * mState already 0 leave the session as it is.
     */
    @TargetApi(21)
    public void startPreview(List<Surface> surfaces) {
        if (surfaces.isEmpty()) {
            LOGW("Empty surface list");
            return;
        }

        try {
            mCameraOpenCloseLock.acquire();
            if (mCameraDevice == null) {
                LOGE("camera device is null");
                return;
            }

            if (mState != 0) {
                mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
                for (Surface surface : surfaces) {
                    mPreviewRequestBuilder.addTarget(surface);
                }
                CameraCaptureSession.StateCallback stateCallback = new CameraCaptureSession.StateCallback() {
                    @Override
                    public void onConfigured(CameraCaptureSession captureSession) {
                        mCaptureSession = captureSession;
                        try {
                            // Disable auto focus and use a fixed focus distance.
                            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                            // LENS_FOCUS_DISTANCE is in diopters: 2 focuses at 0.5 m on models
                            // matched by this name test, and 0 focuses at infinity on all others.
                            if(Build.MODEL.contains("MI 9")) {
                                mPreviewRequestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, 2f);
                            } else {
                                mPreviewRequestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, 0f);
                            }
                            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, mFPSRange);

                            // Use auto exposure mode
                            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);

                            mPreviewRequestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF);

                            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
                            mPreviewRequestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, CaptureRequest.STATISTICS_FACE_DETECT_MODE_OFF);

                            mPreviewRequest = mPreviewRequestBuilder.build();
                            // Finally, we start displaying the camera preview.
                            mCaptureSession.setRepeatingRequest(mPreviewRequest, mCaptureCallback, mBackgroundHandler);
                            // Set only after setRepeatingRequest succeeds; if it throws, mState
                            // stays non-zero so a later startPreview can build a session again.
                            mState = 0;
                        } catch (CameraAccessException e) {
                            LOGW("setRepeatingRequest failed");
                        }
                    }

                    @Override
                    public void onConfigureFailed(CameraCaptureSession captureSession) {
                        // mState is not changed here, so a later startPreview call still tries to
                        // build a new session.
                        captureSession.close();
                        LOGE("configure failed");
                    }

                    @Override
                    public void onClosed(CameraCaptureSession session) {
                        try {
                            mCameraOpenCloseLock.acquire();
                            // Any closing of the session, including when a newer session replaces
                            // it, marks preview as stopped so the listener drops frames.
                            mState = 1;
                            mCaptureSession = null;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            mCameraOpenCloseLock.release();
                        }
                    }
                };
                // The session is requested while the lock is held; its callbacks arrive later on
                // mBackgroundHandler, after this method has released the lock.
                mCameraDevice.createCaptureSession(surfaces, stateCallback, mBackgroundHandler);

            } else {
                LOGW("Camera is already previewing");
            }
        } catch (CameraAccessException e) {
            LOGW("Create session failed can not access camera.");
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            mCameraOpenCloseLock.release();
        }
    }
}
