package com.ixvivel.libs.utils;

import android.content.Context;
import android.os.Build;

/**
 * The device's model and system version, as reported with the version check.
 */
public class DeviceInfo {

    public final String model = Build.MODEL;
    public final String osVersion = Build.VERSION.RELEASE;
    public final int sdkVersion = Build.VERSION.SDK_INT;

    private DeviceInfo() {
    }

    public static DeviceInfo getInstance(Context context) {
        // Each call makes a new object; the Build fields it copies do not change while the app
        // runs.
        return new DeviceInfo();
    }
}
