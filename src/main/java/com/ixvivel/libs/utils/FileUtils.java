package com.ixvivel.libs.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File checks and copies on external storage.
 */
public class FileUtils {

    public static boolean isExistFile(String path) {
        return new File(path).exists();
    }

    /**
     * Copies srcPath to dstDir + name (dstDir ends with "/"; missing folders are made).
     * Returns 0 on success, -1 when the storage card is not available, 1 when the copy failed.
     */
    public static int copyFile(String srcPath, String dstDir, String name) {
        // Checked first so callers can tell a missing card (-1) from a failed copy (1).
        if (!SDCardUtil.isSDCardAvailable()) {
            return -1;
        }
        // Plain concatenation: "a/b" and "c.jpg" without a slash give "a/bc.jpg".
        File dst = new File(dstDir + name);
        dst.getParentFile().mkdirs();
        try {
            // A missing srcPath throws FileNotFoundException and counts as failed (1); copy closes
            // the input stream.
            copy(new FileInputStream(srcPath), dst);
            return 0;
        } catch (IOException e) {
            return 1;
        }
    }

    /** Copies the stream into dst, closing both. */
    public static void copy(InputStream in, File dst) throws IOException {
        OutputStream out = new FileOutputStream(dst);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
