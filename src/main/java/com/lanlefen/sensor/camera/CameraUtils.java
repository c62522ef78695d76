package com.lanlefen.sensor.camera;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.media.Image;
import android.os.Build;

import com.lanlefen.service.common.util.LogUtils;

import java.nio.ByteBuffer;

/**
 * Copies camera images into the frame buffers the engine reads.
 */
public class CameraUtils {
    /**
     * Engine format code of NV21: a luma plane, then rows of interleaved V and U samples.
     */
    private static final int IMAGE_FORMAT_NV21 = 1000;

    // Row scratch shared by the copies below; freed by releaseImageBuffer.
    private static byte[] sRowBuffer;
    private static byte[] sVRow;
    private static byte[] sURow;
    // The SurfaceTexture updateOESTexture last saw and the texture name it is attached to.
    private static SurfaceTexture sSurfaceTexture;
    private static int sTextureId;

    private static byte[] grow(byte[] buffer, int size) {
        // Reused while large enough; only a larger size allocates, so the buffers never shrink
        // before releaseImageBuffer.
        return (buffer == null || buffer.length < size) ? new byte[size] : buffer;
    }

    /**
     * Row stride in bytes of the luma plane.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int getYUV420Stride(Image image) {
        return image.getPlanes()[0].getRowStride();
    }

    /**
     * Engine format code of the data getYUV420Data writes for this image: always NV21.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int getYUV420Format(Image image) {
        // The image is not read, because the copy below always produces NV21.
        return IMAGE_FORMAT_NV21;
    }

    /**
     * Writes a YUV_420_888 image into out as NV21 whose rows keep the luma row stride: stride *
     * height luma bytes, then height / 2 rows of stride bytes holding V,U pairs, stride * height *
     * 3 / 2 bytes in all. Any chroma pixel stride of the source is accepted. out's position and
     * limit are left as they were.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void getYUV420Data(Image image, ByteBuffer out) {
        Image.Plane[] planes = image.getPlanes();
        int height = image.getHeight();
        int stride = planes[0].getRowStride();
        // The duplicate shares the bytes but has its own position and limit, which leaves out's
        // untouched.
        ByteBuffer dst = out.duplicate();
        dst.clear();

        ByteBuffer y = planes[0].getBuffer().duplicate();
        y.rewind();
        // The luma copy stops at stride * height (e.g. 1440 * 1080 = 1,555,200); a shorter plane
        // buffer is copied whole.
        y.limit(Math.min(y.capacity(), stride * height));
        dst.put(y);
        // Chroma starts at stride * height even when the luma plane buffer was shorter.
        dst.position(stride * height);

        // U and V planes share row and pixel strides.
        ByteBuffer u = planes[1].getBuffer().duplicate();
        ByteBuffer v = planes[2].getBuffer().duplicate();
        int chromaRowStride = planes[1].getRowStride();
        int chromaPixelStride = planes[1].getPixelStride();
        int chromaWidth = image.getWidth() / 2;
        // Row reads are capped at the buffer capacity, for planes smaller than one row stride.
        int rowLength = Math.min(chromaRowStride, u.capacity());
        // Each output row is stride bytes; the pairs fill the first width bytes and the rest of
        // the stride is padding.
        sRowBuffer = grow(sRowBuffer, stride);
        sURow = grow(sURow, rowLength);
        sVRow = grow(sVRow, rowLength);
        for (int row = 0; row < height / 2; row++) {
            // e.g. chroma row 3 with a row stride of 1440 starts at byte 4320.
            int start = row * chromaRowStride;
            // The last row of a plane may be shorter than the row stride.
            int length = Math.min(rowLength, u.capacity() - start);
            u.position(start);
            u.get(sURow, 0, length);
            v.position(start);
            // V may end before U, so its read is capped on its own.
            v.get(sVRow, 0, Math.min(length, v.capacity() - start));
            for (int col = 0; col < chromaWidth; col++) {
                // NV21 puts V before U. With pixel stride 2 column 5 reads index 10; with pixel
                // stride 1, index 5.
                sRowBuffer[2 * col] = sVRow[col * chromaPixelStride];
                sRowBuffer[2 * col + 1] = sURow[col * chromaPixelStride];
            }
            // Writes stride bytes per row: 540 rows * 1440 = 777,600, giving 2,332,800 bytes in
            // all for 1440 x 1080.
            dst.put(sRowBuffer, 0, stride);
        }
    }

    /**
     * Splits a vendor colour + depth image into two packed buffers. Plane 0 of the source holds
     * the colour frame as semi-planar YUV 4:2:0 with rows of srcStride bytes (srcScanline luma
     * rows, then the chroma rows), followed by the depth frame: depthWidth x depthHeight 16-bit
     * pixels. rgbOut receives rgbWidth x rgbHeight * 3 / 2 bytes with a stride of rgbWidth;
     * depthOut receives depthWidth * depthHeight * 2 bytes, unless it is null (no depth size).
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void getYUVDepthDataOPPO(Image image, ByteBuffer rgbOut, ByteBuffer depthOut,
                                           int rgbWidth, int rgbHeight, int depthWidth, int depthHeight,
                                           int srcStride, int srcScanline) {
        ByteBuffer src = image.getPlanes()[0].getBuffer().duplicate();
        ByteBuffer rgb = rgbOut.duplicate();
        rgb.clear();
        sRowBuffer = grow(sRowBuffer, rgbWidth);
        // Chroma rows begin after srcScanline luma rows rather than rgbHeight, which skips the
        // scanline padding.
        int lumaSize = srcStride * srcScanline;
        for (int row = 0; row < rgbHeight; row++) {
            // rgbWidth bytes are copied per row and the stride padding is dropped.
            src.position(row * srcStride);
            src.get(sRowBuffer, 0, rgbWidth);
            rgb.put(sRowBuffer, 0, rgbWidth);
        }
        // There are half as many chroma rows as luma rows, each rgbWidth bytes of interleaved
        // pairs.
        for (int row = 0; row < rgbHeight / 2; row++) {
            src.position(lumaSize + row * srcStride);
            src.get(sRowBuffer, 0, rgbWidth);
            rgb.put(sRowBuffer, 0, rgbWidth);
        }

        if (depthOut == null) {
            return;
        }
        // Depth follows the whole padded colour frame; e.g. stride 1440 and scanline 1088 give
        // 2,350,080.
        int depthStart = lumaSize * 3 / 2;
        src.position(depthStart);
        // The limit bounds the copy to the depth frame; e.g. 640 x 480 gives 614,400 bytes.
        src.limit(depthStart + depthWidth * depthHeight * 2);
        ByteBuffer depth = depthOut.duplicate();
        depth.clear();
        depth.put(src);
    }

    /**
     * Latches the newest camera frame of OPPOTOFCamera's SurfaceTexture into the OES texture
     * textureId. Must run on the thread that owns the GL context of textureId. The SurfaceTexture
     * is made on texture name 0, so it is moved to textureId the first time (and whenever the id
     * changes). A GL failure is logged.
     */
    public static void updateOESTexture(int textureId) {
        SurfaceTexture surfaceTexture = OPPOTOFCamera.sSurfaceTexture;
        if (surfaceTexture == null) {
            return;
        }
        // A new SurfaceTexture has not been attached here yet, so the binding is reset to force an
        // attach.
        if (surfaceTexture != sSurfaceTexture) {
            sSurfaceTexture = surfaceTexture;
            sTextureId = 0;
        }
        try {
            if (textureId != sTextureId) {
                // attachToGLContext throws while the texture is still attached, so it is detached
                // first.
                surfaceTexture.detachFromGLContext();
                surfaceTexture.attachToGLContext(textureId);
                sTextureId = textureId;
            }
            // Runs after any attach, since updateTexImage latches into the texture the
            // SurfaceTexture is attached to.
            surfaceTexture.updateTexImage();
        } catch (RuntimeException e) {
            // Errors are logged and not passed to the caller.
            LogUtils.LOGW("updateOESTexture failed " + e.getMessage());
        }
    }

    /**
     * Frees the copy scratch and forgets the texture binding (on camera close).
     */
    public static void releaseImageBuffer() {
        sRowBuffer = null;
        sURow = null;
        sVRow = null;
        // Forgetting the texture makes the next update reattach.
        sSurfaceTexture = null;
        sTextureId = 0;
    }
}
