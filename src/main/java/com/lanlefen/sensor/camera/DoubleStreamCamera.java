/*
 * Runs a camera session with two outputs at once: a 640x480 YUV ImageReader and a SurfaceTexture
 * that streams into an external OES texture. Reader frames are copied into a ring of three
 * reusable SImageV1 buffers, and each filled buffer's index is sent to mImageProcessHandler. The
 * texture side is driven through doCommand, which sets the texture id, latches frames, reads their
 * timestamp and waits for the next latch, while onFrameAvailable only logs a running frame rate.
 * Command 4 has to come before startPreview, since the texture id is read only when the
 * SurfaceTexture is created.
 */
package com.lanlefen.sensor.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;

import com.lanlefen.service.common.util.LogUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 双路流相机
 */
public class DoubleStreamCamera extends ColorCamera {
    public ImageReader mImageReader;
    public SurfaceTexture mSurfaceTexture;
    public Surface mSurface;
    { mImageReaderActive.set(false); }
    public int mOESTextureId = 0;
    public boolean mIsSurfaceTextureUpdate = false;
    public Lock mSurfaceTextureLock = new ReentrantLock();
    public Condition mSurfaceTextureCondition = mSurfaceTextureLock.newCondition();
    /**
     * Wait limit for command 6 in nanoseconds: 33 * 1,000,000 = 33,000,000 ns, which is 33 ms.
     */
    public static final long MAX_WAIT_TIME = 33 * 1000000;

    public DoubleStreamCamera(Context context, int cameraType) {
        super(context, cameraType);
        mSLAMWidth = 640;
        mSLAMHeight = 480;
        // Stride starts equal to the width; extract replaces it with each image's real row stride.
        mSLAMStride = mSLAMWidth;
        // The three buffers form the ring that the image listener walks with modulo 3. Each holds
        // exactly one V1 and one V2 entry, which extract reads at index 0. Stream type 2002 stays
        // unless extract overrides it for camera type 0.
        for (int i = 0; i < 3; ++i) {
            SImageV1 sImage = new SImageV1();
            SImageDataV1 sImageData = new SImageDataV1();
            SImageDataV2 sImageDataV2 = new SImageDataV2();
            sImage.mCameraStreamType = 2002;
            sImage.mImageDataList.add(sImageData);
            sImage.mImageData2List.add(sImageDataV2);
            mSImageList.add(sImage);
        }
    }

    @Override
    public void closeCamera() {
        // Releases the inherited session first, then the reader, texture and surface; nulling
        // mSurfaceTexture turns commands 3 and 5 into no-ops afterwards.
        super.closeCamera();
        if (mImageReader != null) {
            mImageReader.close();
        }
        mImageReader = null;
        CameraHelpler.releaseSurfaceTexture(mSurfaceTexture);
        mSurfaceTexture = null;
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = null;
        mContext = null;
    }

    /**
     * 执行命令
     */
    @Override
    public void doCommand(int command, ByteBuffer msg) {
        switch (command) {
            case 1:
                mImageReaderActive.set(false);
                break;
            case 2:
                mImageReaderActive.set(true);
                break;
            // updateTexImage must run on the thread that owns the GL context of mOESTextureId. A
            // success wakes command 6; a failure clears mIsSurfaceTextureUpdate so it will not wait.
            case 3:
                if (mSurfaceTexture != null) {
                    try {
                        mSurfaceTexture.updateTexImage();
                        mIsSurfaceTextureUpdate = true;
                        mSurfaceTextureLock.lock();
                        mSurfaceTextureCondition.signalAll();
                        mSurfaceTextureLock.unlock();
                    } catch (RuntimeException e) {
                        mIsSurfaceTextureUpdate = false;
                        LogUtils.LOGW("updateTexImage failed " + e.getMessage());
                    }
                }
                break;
            case 4:
                if (msg == null) {
                    LogUtils.LOGE("oes texid msg buffer is null");
                    return;
                }
                // Reads one int at the buffer's current position and advances it by four bytes;
                // the new id only takes effect at the next startPreview.
                mOESTextureId = msg.getInt();
                break;
            case 5:
                if (mSurfaceTexture != null) {
                    // Stores the timestamp, in nanoseconds, of the frame latched by the latest
                    // successful command 3.
                    mSurfaceTextureTimestamp = mSurfaceTexture.getTimestamp();
                }
                break;
            // Once updateTexImage has succeeded, blocks the calling thread until the next success
            // of command 3, or for at most 33 ms, about one frame at 30 fps. An interrupt or
            // timeout simply returns.
            case 6:
                // 等待image更新成功
                if (mIsSurfaceTextureUpdate) {
                    mSurfaceTextureLock.lock();
                    try {
                        mSurfaceTextureCondition.await(MAX_WAIT_TIME,
                                TimeUnit.NANOSECONDS);// 等待一帧时长
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        mSurfaceTextureLock.unlock();
                    }
                }
                break;
            default:
                break;
        }
    }

    public SurfaceTexture.OnFrameAvailableListener mOnFrameListener =
            new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surface) {
                    countFPS();
                }
            };

    public int mCount = 0;
    public long mStarttime = 0, mElapsetime = 0;
    public double mFPS = 0;

    /**
     * The first call records the start time and each later call increments the count. The call
     * that finds 50 measures the span of 50 frame intervals, e.g. 2,000,000,000 ns gives 50 / 2.0
     * = 25 fps. It then resets to 0, so the next frame restarts the timing.
     */
    private void countFPS() {
        if (mCount == 0) {
            mStarttime = SystemClock.elapsedRealtimeNanos();
            mCount++;
        } else if (mCount == 50) {
            // 计算
            mCount = 0;
            mElapsetime = SystemClock.elapsedRealtimeNanos() - mStarttime;
            mFPS = 50 / ((double) mElapsetime / 1000000000.0);
            LogUtils.LOGI("surfacetexture fps:" + mFPS);
        } else {
            ++mCount;
        }
    }

    /**
     * image data设置
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void extract(Image image, SImageV1 imageDataSet) {

        mSLAMStride = CameraUtils.getYUV420Stride(image);
        // YUV 4:2:0 holds a full luma plane plus two quarter-size chroma planes, so stride 640 and
        // height 480 need 640*480*3/2 = 460800 bytes.
        mImageBufferSize = mSLAMStride * mSLAMHeight * 3 / 2;

        SImageDataV1 sImageData = imageDataSet.mImageDataList.get(0);
        // The direct buffer is only grown, never shrunk, so a later smaller stride reuses the
        // existing allocation.
        if (sImageData.mDataSize < mImageBufferSize) {
            sImageData.allocateDirect(mImageBufferSize);
        }

        // Because buffers are reused, a type 0 camera leaves 100 in place for good; other types
        // keep 2002 from the constructor.
        if (mCameraType == 0) {
            imageDataSet.mCameraStreamType = 100;
        }

        sImageData.mWidth = mSLAMWidth;
        sImageData.mHeight = mSLAMHeight;
        sImageData.mImageFormat = CameraUtils.getYUV420Format(image);
        sImageData.mStride = mSLAMStride;
        sImageData.mTimeStamp = image.getTimestamp();

        // Capture values that are still null are written as 0.
        sImageData.mExposureTime = (mCurExposureTime == null ? 0 : mCurExposureTime);
        sImageData.mRollingShutterSkew = (mRollingShutterSkew == null ? 0 : mRollingShutterSkew);

        CameraUtils.getYUV420Data(image, sImageData.mImageData);

        SImageDataV2 imageDataV2 = imageDataSet.mImageData2List.get(0);
        imageDataV2.mLensAperture = mLensAperture == null ? 0 : mLensAperture;
        imageDataV2.mSensitivity = mSensitivity == null ? 0 : mSensitivity;
    }

    @Override
    public void startPreview() {
        LogUtils.LOGI("start mul preview for" + " remote service");
        mImageReader = CameraHelpler.createImageReader(mSLAMWidth, mSLAMHeight, ImageFormat.YUV_420_888, 5,
                mOnImageAvailableListenerClient, mBackgroundHandler);

        // The texture is sized to the RGB dimensions while the reader uses the SLAM dimensions, so
        // the two streams can differ in size.
        mSurfaceTexture = CameraHelpler.createSurfaceTexture(mOESTextureId, mRGBWidth, mRGBHeight, mOnFrameListener);
        mSurface = new Surface(mSurfaceTexture);

        List<Surface> outputs = Arrays.asList(mImageReader.getSurface(), mSurface);
        // Both surfaces are handed to the inherited startPreview as the session outputs.
        startPreview(outputs);
    }

    public ImageReader.OnImageAvailableListener mOnImageAvailableListenerClient =
            new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    // acquireLatestImage discards older queued images, so a slow consumer gets the
                    // newest frame instead of a backlog.
                    Image image = reader.acquireLatestImage();
                    if (image != null) {
                        // When the next slot is the one being processed, the frame is dropped
                        // rather than overwriting data still in use.
                        if (fillIndex != processIndex) {
                            extract(image, mSImageList.get(fillIndex));
                            Message message = Message.obtain();
                            message.arg1 = fillIndex;
                            // Advances after the index is stored in the message: with fillIndex 2
                            // the message carries 2 and the next fill goes to 0. The slot advances
                            // even when no handler is set.
                            fillIndex = (fillIndex + 1) % 3;
                            if (mImageProcessHandler != null) {
                                mImageProcessHandler.sendMessage(message);
                            }
                        }
                        // Closing every acquired image, dropped frames included, returns it to the
                        // reader's pool of five; otherwise acquiring fails once five are held.
                        image.close();
                    }
                }
            };
}
