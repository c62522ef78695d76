package com.lanlefen.sensor.camera;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;

/**
 * Builds and frees the camera output targets.
 */
public class CameraHelpler {

    /**
     * A reader of maxImages images of the given size and format whose listener runs on handler.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static ImageReader createImageReader(int width, int height, int format, int maxImages,
                                                ImageReader.OnImageAvailableListener listener, Handler handler) {
        // maxImages bounds how many images can be held at once; each acquired image must be
        // closed, or acquiring stops once that many are held.
        ImageReader imageReader = ImageReader.newInstance(width, height, format, maxImages);
        imageReader.setOnImageAvailableListener(listener, handler);
        return imageReader;
    }

    /**
     * A SurfaceTexture on the OES texture textureId whose buffers are width x height.
     */
    public static SurfaceTexture createSurfaceTexture(int textureId, int width, int height,
                                                      SurfaceTexture.OnFrameAvailableListener listener) {
        SurfaceTexture surfaceTexture = new SurfaceTexture(textureId);
        // Camera2 sizes its output to this buffer size, so width x height must be a size the
        // camera supports.
        surfaceTexture.setDefaultBufferSize(width, height);
        surfaceTexture.setOnFrameAvailableListener(listener);
        return surfaceTexture;
    }

    /**
     * Detaches the listener and releases the texture; null is ignored.
     */
    public static void releaseSurfaceTexture(SurfaceTexture surfaceTexture) {
        if (surfaceTexture == null) {
            return;
        }
        // The listener is detached first, so no frame callback arrives for a released texture.
        surfaceTexture.setOnFrameAvailableListener(null);
        surfaceTexture.release();
    }
}
