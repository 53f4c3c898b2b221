package com.ixvivel.libs.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the installed app package.
 */
public class AppUtil {

    /** versionCode of this app, 0 if the package cannot be read. */
    public static int getCurrentVersionCode(Context context) {
        try {
            // Flag 0 asks for no extra data; versionCode is filled in regardless.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
