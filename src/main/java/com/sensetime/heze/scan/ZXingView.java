package com.sensetime.heze.scan;

import android.content.Context;
import android.util.AttributeSet;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import app.scan.QRCodeView;

/** The scanner's camera view: preview frames are decoded as QR codes with zxing. */
public class ZXingView extends QRCodeView {

    private final QRCodeReader reader = new QRCodeReader();

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String decode(byte[] data, int width, int height) {
        // The luminance plane comes first in NV21, which is all the reader needs.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // null when nothing decodes: not found, checksum and format errors all extend
            // ReaderException.
            return null;
        } finally {
            // reset() runs after every attempt, found or not, so no state carries into the next
            // frame.
            reader.reset();
        }
    }
}
