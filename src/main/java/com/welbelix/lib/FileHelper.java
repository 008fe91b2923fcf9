/*
 * Writes result bitmaps to disk, either at a given path or as a new picture in the public gallery
 * folder.
 */
package com.welbelix.lib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper {

    public static void deleteFile(File file) {
        file.delete();
    }

    /** Writes the bitmap as a PNG, so that its transparency stays. */
    public static void writeImageToPath(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality 100 is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // Failures are only printed, so callers get no signal.
            e.printStackTrace();
        }
    }

    /** Writes the bitmap into the public pictures folder and makes it known to the media scanner. */
    public static void saveImageToGallery(Context context, Bitmap bitmap) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Creates the Pictures folder if it is absent; the result of mkdirs is not checked.
        dir.mkdirs();
        File file = new File(dir, "koutu_" + System.currentTimeMillis() + ".png");
        writeImageToPath(bitmap, file.getPath());
        // The file Uri tells the media scanner to index the new picture, so that galleries list
        // it.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
