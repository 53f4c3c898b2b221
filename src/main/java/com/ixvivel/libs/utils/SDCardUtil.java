package com.ixvivel.libs.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * External storage: whether it is mounted, and saving a bitmap onto it.
 */
public class SDCardUtil {

    public static boolean isSDCardAvailable() {
        // MEDIA_MOUNTED means readable and writable; read-only storage reports another state.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Saves bmp as JPEG as the file name in the folder dir; missing folders are made.
     */
    public static void saveBmpToSDCard(Bitmap bmp, int quality, String dir, String name) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            // quality runs from 0 to 100; JPEG has no alpha, so transparent pixels lose their
            // transparency.
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
