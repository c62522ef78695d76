/*
 * Wraps a native reference-image database that belongs to an ARWorld, and every native call passes
 * both the world handle and this database handle. Bitmaps are reduced to packed 8-bit grayscale
 * direct buffers before being added. Pattern files, configuration data and serialized databases
 * are read fully from streams into direct buffers first. The handle is released in finalize, and
 * equality and hashing compare only that handle.
 */
package com.lanlefen.api;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class ARReferenceImageDatabase {
    public final ARWorld mWorld;
    /**
     * Native database handle; finalize releases it and sets it to 0 so it is released at most
     * once.
     */
    public long mImageNodeMgrPtr;

    public ARReferenceImageDatabase(ARWorld world) {
        this.mWorld = world;
        this.mImageNodeMgrPtr = arCreateAugmentedImageDatabase(this.mWorld.mWorldPtr);
    }

    /**
     * Stride equals the width because the grayscale buffer is packed with no row padding, so a
     * 640x480 bitmap gives 307200 bytes and stride 640; the int result comes straight from native
     * code.
     */
    public int addImage(String imgName, Bitmap img) {
        ByteBuffer grayscale = convertBitmapToGrayscaleDirectBuffer(img);
        int stride = img.getWidth();
        return arAddImage(this.mWorld.mWorldPtr, this.mImageNodeMgrPtr, imgName, grayscale,
                img.getWidth(), img.getHeight(), stride);
    }

    /**
     * Same packing as the two-argument overload, with the physical width in meters also passed to
     * native code.
     */
    public int addImage(String imgName, Bitmap img, float physicalWidthMeter) {
        ByteBuffer grayscale = convertBitmapToGrayscaleDirectBuffer(img);
        int stride = img.getWidth();
        return arAddImageWithPhysicalSize(this.mWorld.mWorldPtr, this.mImageNodeMgrPtr, imgName, grayscale,
                img.getWidth(), img.getHeight(), stride, physicalWidthMeter);
    }

    /**
     * The whole stream is buffered in memory before the native call, and the stream is not closed
     * here.
     */
    public void addPatt(String imgName, InputStream inputStream) throws IOException {
        ByteBuffer buffer = loadDirectByteBuffer(inputStream);

        arAddPatt(this.mWorld.mWorldPtr, this.mImageNodeMgrPtr, imgName, buffer);
    }

    public void loadConfigure(InputStream inputStream) throws IOException {
        ByteBuffer buffer = loadDirectByteBuffer(inputStream);

        arLoadConfigure(this.mWorld.mWorldPtr, this.mImageNodeMgrPtr, buffer);
    }

    public int getNumImages() {
        return arGetNumImages(this.mWorld.mWorldPtr, this.mImageNodeMgrPtr);
    }

    /**
     * Drawing through a color matrix with saturation 0 makes red, green and blue equal in the
     * ARGB_8888 copy, so the red channel alone carries the gray level.
     */
    public static ByteBuffer convertBitmapToGrayscaleDirectBuffer(Bitmap bitmap) {
        ColorMatrix ma = new ColorMatrix();
        ma.setSaturation(0.0f);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(ma);

        Paint p = new Paint();
        p.setColorFilter(f);

        Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(gray);
        c.drawBitmap(bitmap, 0f, 0f, p);

        // One byte per pixel, taken from the red channel of the desaturated copy
        ByteBuffer grayscale = ByteBuffer.allocateDirect(bitmap.getWidth() * bitmap.getHeight());
        for (int y = 0; y < bitmap.getHeight(); ++y) {
            for (int x = 0; x < bitmap.getWidth(); ++x) {
                // Absolute puts at x + width*y leave the buffer position at 0, so native code sees
                // the data from the start; pixel (3,2) of a 10-wide image lands at index 23.
                grayscale.put(x + (bitmap.getWidth() * y), (byte) Color.red(gray.getPixel(x, y)));
            }
        }
        return grayscale;
    }

    /**
     * available() only sizes the first capacity (at least 32); the loop reads 8192-byte chunks
     * until end of stream, so an empty stream yields a zero-length buffer.
     */
    public static ByteBuffer loadDirectByteBuffer(InputStream inputStream) throws IOException {
        ByteArrayOutputStream bos
                = new ByteArrayOutputStream(Math.max(32, inputStream.available()));

        byte[] tmp = new byte[8192];
        for (int n; (n = inputStream.read(tmp)) != -1; ) {
            bos.write(tmp, 0, n);
        }

        byte[] data = bos.toByteArray();

        ByteBuffer buffer = ByteBuffer.allocateDirect(data.length);
        // This relative put leaves the position at data.length, unlike the absolute puts in the
        // grayscale conversion.
        buffer.put(data);

        return buffer;
    }

    /**
     * Two wrappers are equal when they hold the same native handle, even if they were built
     * separately.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj.getClass() != this.getClass())
            return false;
        final ARReferenceImageDatabase other = (ARReferenceImageDatabase) obj;
        return this.mImageNodeMgrPtr == other.mImageNodeMgrPtr;
    }

    @Override
    public int hashCode()
    {
        return Long.valueOf(this.mImageNodeMgrPtr).hashCode();
    }

    /**
     * Only the database handle is released; the world's native object is left to ARWorld.
     */
    @Override
    public void finalize() throws Throwable {
        if (mImageNodeMgrPtr != 0) {
            arReleaseAugmentedImageDatabase(mImageNodeMgrPtr);
            mImageNodeMgrPtr = 0;
        }

        super.finalize();
    }

    private native long arCreateAugmentedImageDatabase(long worldPtr);
    private native void arReleaseAugmentedImageDatabase(long imageNodeMgrPtr);
    private native int arAddImage(long worldPtr, long imageNodeMgrPtr, String imageName,
                                   ByteBuffer imageGrayscaleBuffer, int width, int height, int stride);
    private native int arAddImageWithPhysicalSize(long worldPtr, long imageNodeMgrPtr, String imageName,
               ByteBuffer imageGrayscaleBuffer, int width, int height, int stride, float physicalMeter);
    private native void arAddPatt(long worldPtr, long imageNodeMgrPtr, String imageName, ByteBuffer pattData);
    private native void arLoadConfigure(long worldPtr, long imageNodeMgrPtr, ByteBuffer internalData);
    private native int arGetNumImages(long worldPtr, long imageNodeMgrPtr);

    /**
     * A wrapped handle is released by finalize just like a created one, so two wrappers of the
     * same handle would each release it.
     */
    public ARReferenceImageDatabase(long imageNodeMgrPtr, ARWorld world) {
        this.mImageNodeMgrPtr = imageNodeMgrPtr;
        this.mWorld = world;
    }

    /**
     * Replaces nothing on the Java side; the serialized bytes go to native code in a direct
     * buffer.
     */
    public void deserialize(InputStream inputStream) throws IOException {
        ByteBuffer buffer = loadDirectByteBuffer(inputStream);

        arDeserialize(this.mWorld.mWorldPtr, this.mImageNodeMgrPtr, buffer);
    }

    private native void arDeserialize(long worldPtr, long imageNodeMgrPtr, ByteBuffer internalData);
}
