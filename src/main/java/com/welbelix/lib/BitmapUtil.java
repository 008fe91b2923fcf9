/*
 * Shrinks bitmaps whose longer side passes a limit.
 */
package com.welbelix.lib;

import android.graphics.Bitmap;

public class BitmapUtil {

    /** The bitmap scaled so that its long side is at most maxSize, the aspect kept. */
    public static Bitmap scaleImage(Bitmap bitmap, int maxSize) {
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longSide <= maxSize) return bitmap;
        // Example: 3000×2000 with limit 1200 gives 3000*1200/3000 = 1200 by 2000*1200/3000 = 800;
        // integer division rounds down.
        return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxSize / longSide,
                bitmap.getHeight() * maxSize / longSide, true);
    }
}
