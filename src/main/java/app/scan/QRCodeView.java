package app.scan;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Camera view for code scanning: shows the back camera's preview and hands each preview frame
 * (NV21 at the camera's preview size) to {@link #decode} while spotting.
 */
public abstract class QRCodeView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Success always arrives on the main thread; the open error arrives on whichever thread calls
     * startCamera or gets surfaceCreated.
     */
    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onScanQRCodeOpenCameraError();

        void onAmbientBrightnessChanged(boolean isDark);
    }

    private final SurfaceView surfaceView;
    /**
     * Success is posted through this handler so the delegate hears it on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Delegate delegate;
    private Camera camera;
    /**
     * The camera and the surface can appear in either order; this flag lets startPreview wait for
     * the surface.
     */
    private boolean surfaceCreated;
    private boolean spotting;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Returns the text of the code in the frame, or null when it holds none. */
    protected abstract String decode(byte[] data, int width, int height);

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** Opens the back camera and starts its preview (as soon as the preview surface exists). */
    public void startCamera() {
        // A second call while a camera is held leaves that camera as it is.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open throws when the camera is busy or refused, and returns null when there
            // is no back camera; both reach the error callback.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        // The screen is portrait; back camera sensors are mounted landscape.
        camera.setDisplayOrientation(90);
        // Does nothing yet while the surface is missing; surfaceCreated starts the preview then.
        startPreview();
    }

    /** Starts spotting: every preview frame is decoded until a code is found. */
    public void startSpot() {
        if (camera == null) {
            return;
        }
        spotting = true;
        // Frames reach onPreviewFrame only after this; a call without a camera is ignored.
        camera.setPreviewCallback(this);
    }

    /** Stops the preview and releases the camera. */
    public void stopCamera() {
        spotting = false;
        if (camera == null) {
            return;
        }
        // The frame callback is removed before release, so no frame arrives for a released camera.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /** Releases the camera and drops the delegate. */
    public void onDestroy() {
        stopCamera();
        // A success already posted checks the delegate when it runs, so it is dropped too.
        delegate = null;
    }

    /** Torch on. */
    public void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /** Torch off. */
    public void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
    }

    private void startPreview() {
        // Both the camera and the surface must exist; whichever comes second starts the preview.
        if (camera == null || !surfaceCreated) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
        } catch (IOException e) {
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        camera.startPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!spotting) {
            return;
        }
        // The size is read from the camera's current preview size on every frame.
        Camera.Size size = camera.getParameters().getPreviewSize();
        final String result = decode(data, size.width, size.height);
        if (result == null) {
            return;
        }
        // Spotting stops at the first code until startSpot() is called again.
        spotting = false;
        camera.setPreviewCallback(null);
        mainHandler.post(() -> {
            if (delegate != null) {
                delegate.onScanQRCodeSuccess(result);
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceCreated = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open and only the preview stops; surfaceCreated restarts it when the
        // surface returns.
        surfaceCreated = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
