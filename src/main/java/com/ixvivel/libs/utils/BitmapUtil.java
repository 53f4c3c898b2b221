package com.ixvivel.libs.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decoding images at a reduced size.
 */
public class BitmapUtil {

    /**
     * Decodes the image file, halving its size until it fits within width x height (so large
     * photos do not exhaust memory).
     */
    public static Bitmap getSizedBitmap(int width, int height, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the size is read: no pixels are allocated and null is
        // returned.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Example: a 4000x3000 photo into 1000x1000 gives sampleSize 4 and decodes 1000x750.
        while (options.outWidth / sampleSize > width || options.outHeight / sampleSize > height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
