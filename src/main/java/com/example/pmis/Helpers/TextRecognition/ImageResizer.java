package com.example.pmis.Helpers.TextRecognition;

import android.graphics.Bitmap;

/**
 * Scales photos down before they are sent.
 */
public class ImageResizer {

    /**
     * The bitmap scaled to at most maxPixels pixels, keeping its aspect; a smaller one is returned
     * as it is.
     */
    public static Bitmap reduceBitmapSize(Bitmap bitmap, int maxPixels) {
        double ratio = Math.sqrt(maxPixels / ((double) bitmap.getWidth() * bitmap.getHeight()));
        if (ratio >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * ratio), (int) (bitmap.getHeight() * ratio), true);
    }
}
