package com.ixvivel.libs.utils;

import android.util.Log;

/**
 * Logcat output under one app tag, or under the caller's tag.
 */
public class LogUtil {

    /**
     * Used by i and e(msg); filter logcat on this tag to see app output.
     */
    private static final String TAG = "charmmite";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
