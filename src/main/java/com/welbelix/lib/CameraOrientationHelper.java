/*
 * Decodes an image file whole and applies the rotation named in its EXIF data.
 */
package com.welbelix.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class CameraOrientationHelper {

    /** The image file decoded and turned upright by its EXIF orientation. */
    public static Bitmap getOrientationBitmap(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            // A file that has no tag, or that ExifInterface cannot read, counts as normal
            // orientation.
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only the three plain rotations are mapped; mirrored or transposed values give 0, and the
        // bitmap is returned as decoded.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (bitmap == null || degrees == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The 90 and 270 turns swap the sides: the test's 300×200 file comes back 200×300.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
