/*
 * Writes a byte array as an image into a DCIM subfolder named after the album. On Android Q and
 * later it inserts a MediaStore row with a relative path and streams the bytes through the content
 * resolver. On older releases it writes the file directly and then asks the media scanner to index
 * it. Write failures are logged, not rethrown.
 */
package com.lanlefen.mediautil;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class MediaUtil {
    public static final String TAG = "MediaUtil";

    /**
     * Saves given image in DCIM external storage with given file name
     * and the name provided as album
     */
    public static void saveImage(Activity context, byte[] image, String filename, String album) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //Scoped Storage
            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            // The entry lands under DCIM plus the album name; for example, album "Trips" gives the
            // path DCIM/Trips.
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/" + album);
            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            try (OutputStream fo = resolver.openOutputStream(imageUri)) {
                fo.write(image);
                fo.flush();
            } catch (Exception e) {
                Log.i(TAG, "Save Image failed");
            }
        } else {
            //Prior to Q use DCIM/folder
            String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + album + File.separator;
            File file = new File(imagesDir + filename);
            // Creates the album folder and any missing parents before the stream opens; the result
            // is ignored, so a failure shows up as the exception below.
            new File(imagesDir).mkdirs();
            try (FileOutputStream fo = new FileOutputStream(file)) {
                fo.write(image);
                fo.flush();
            } catch (Exception e) {
                Log.i(TAG, "Save Image failed");
                // Returning here skips the media scan, so a failed write is never indexed.
                return;
            }
            //Scan for Metadata
            MediaScannerConnection.scanFile(context ,new String[]{imagesDir + filename}, null, null);
        }
    }
}
