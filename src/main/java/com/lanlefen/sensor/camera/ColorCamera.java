/*
 * Opens a camera2 device by lens facing and runs one repeating capture session over the surfaces a
 * subclass supplies. openCamera takes mCameraOpenCloseLock and leaves its release to the device
 * callback, so calcFov and setSupportSizeStr, which take the same lock, wait until the open has
 * succeeded or failed. startPreview holds the lock only while it asks for the session, and the
 * session callbacks on the background thread then set mCaptureSession and mState. closeCamera
 * waits for the lock, closes session and device, and stops both threads only after letting go of
 * the lock.
 */
package com.lanlefen.sensor.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.view.Surface;

import com.lanlefen.service.common.util.LogUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A colour camera chosen by facing: camera type 0 opens the front camera, any other type the
 * back camera. Subclasses build the outputs and call startPreview(List).
 */
public abstract class ColorCamera extends CameraFoundation {
    public int mCameraType;
    // The size of the frames handed to the engine.
    public int mSLAMWidth;
    public int mSLAMHeight;
    public int mSLAMStride;
    public long mSurfaceTextureTimestamp;

    public ColorCamera(Context context, int cameraType) {
        super(context);
        mCameraType = cameraType;
    }

    /**
     * Starts the threads and opens the camera; returns once the device has answered (calcFov
     * waits for it).
     */
    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void openCamera() {
        startImageProcessThread();
        // The background thread must run before the open below, because mBackgroundHandler is
        // where the device and session callbacks are delivered.
        startCameraBackgroundThread();
        mCameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        if (mCameraManager == null) {
            LogUtils.LOGE("can not get camera service");
            return;
        }
        // Example: mCameraType 0 gives LENS_FACING_FRONT, while 1, 2 or -1 all give
        // LENS_FACING_BACK.
        int facing = mCameraType == 0 ? CameraCharacteristics.LENS_FACING_FRONT
                : CameraCharacteristics.LENS_FACING_BACK;
        try {
            // A pending open, startPreview or closeCamera may hold the single permit; after 2.5 s
            // without it the open fails with an unchecked exception.
            if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("time out waiting to lock camera opening");
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera opening.", e);
        }
        try {
            String cameraId = null;
            // The first id whose LENS_FACING matches wins, and ids with no reported facing are
            // skipped, so with two back cameras the one the manager lists first is opened.
            for (String id : mCameraManager.getCameraIdList()) {
                Integer lensFacing = mCameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (lensFacing != null && lensFacing == facing) {
                    cameraId = id;
                    break;
                }
            }
            if (cameraId == null) {
                // No device callback will come, so the permit taken above must be given back here.
                mCameraOpenCloseLock.release();
                LogUtils.LOGE("no camera with facing " + facing);
                return;
            }
            // The lock is released by the device callback.
            mCameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    LogUtils.LOGI("camera open:" + camera);
                    // Set before the release, so whichever method next takes the lock sees the
                    // open device.
                    mCameraDevice = camera;
                    mCameraOpenCloseLock.release();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    LogUtils.LOGI("camera disconnected:" + camera);
                    // A disconnect before onOpened ends the pending open through dropDevice, so
                    // the waiting calcFov proceeds and finds no device.
                    dropDevice(camera);
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    LogUtils.LOGE("camera error:" + error);
                    dropDevice(camera);
                }
            }, mBackgroundHandler);
        } catch (CameraAccessException e) {
            // No device callback follows this exception, so the permit is returned here.
            mCameraOpenCloseLock.release();
            LogUtils.LOGE("open camera failed can not access camera");
            return;
        }
        // Both calls take the lock, so they block until onOpened or a failure callback releases
        // it; after a failed open they find no device and only log.
        calcFov();
        setSupportSizeStr();
    }

    @Override
    public void closeCamera() {
        LogUtils.LOGI("close camera");
        try {
            mCameraOpenCloseLock.acquire();
        } catch (InterruptedException e) {
            LogUtils.LOGE("lock acquire interrupt");
            return;
        }
        // Marked idle before the session closes; its later onClosed finds mCaptureSession already
        // null and leaves the state alone.
        mState = 1;
        stopCamera();
        // Released before the threads stop, so callbacks still queued on them can take it.
        mCameraOpenCloseLock.release();
        // Each stop quits its looper safely and joins the thread, so messages already due run
        // before the thread ends.
        stopCameraBackgroundThread();
        stopImageProcessThread();
    }

    /**
     * One capture session over all surfaces with a repeating TEMPLATE_RECORD request:
     * continuous-video focus, auto exposure, no stabilisation (the engine needs steady geometry).
     * Does nothing while already previewing.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void startPreview(List<Surface> surfaces) {
        try {
            mCameraOpenCloseLock.acquire();
        } catch (InterruptedException e) {
            LogUtils.LOGE("lock acquire interrupt");
            return;
        }
        try {
            if (mCameraDevice == null) {
                LogUtils.LOGE("camera device is null");
                return;
            }
            // mState becomes 0 only once onConfigured has started the repeating request, and
            // returns to 1 on close.
            if (mState == 0) {
                LogUtils.LOGW("Camera is already previewing");
                return;
            }
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            // Each surface is both a session output and a target of the one request, so it
            // receives every repeating frame.
            for (Surface surface : surfaces) {
                mPreviewRequestBuilder.addTarget(surface);
            }
            mCameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // Runs on the background thread after startPreview has released the lock;
                    // mCaptureSession is set first so onClosed can tell this session from an older
                    // one.
                    mCaptureSession = session;
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    mPreviewRequestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                            CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF);
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                            CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
                    mPreviewRequest = mPreviewRequestBuilder.build();
                    try {
                        // mCaptureCallback refreshes exposure time, shutter skew, aperture and
                        // sensitivity from each completed frame; if this call throws, mState stays
                        // 1 and a later startPreview may try again.
                        session.setRepeatingRequest(mPreviewRequest, mCaptureCallback, mBackgroundHandler);
                        mState = 0;
                    } catch (CameraAccessException e) {
                        LogUtils.LOGW("setRepeatingRequest failed");
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    // mCaptureSession was never set to this session, so its onClosed changes
                    // nothing and mState stays 1.
                    session.close();
                    LogUtils.LOGE("configure failed");
                }

                @Override
                public void onClosed(CameraCaptureSession session) {
                    try {
                        // Waits while closeCamera or startPreview holds the permit, then checks
                        // and resets the state under it.
                        mCameraOpenCloseLock.acquire();
                    } catch (InterruptedException e) {
                        return;
                    }
                    // A session closed by stopCamera or replaced by a newer one changes nothing.
                    if (mCaptureSession == session) {
                        mState = 1;
                        mCaptureSession = null;
                    }
                    mCameraOpenCloseLock.release();
                }
            }, mBackgroundHandler);
        } catch (CameraAccessException e) {
            LogUtils.LOGW("Create session failed can not access camera.");
        } finally {
            // Released once the session has been requested, not once it is configured, so
            // onConfigured and onClosed never wait on this call.
            mCameraOpenCloseLock.release();
        }
    }
}
