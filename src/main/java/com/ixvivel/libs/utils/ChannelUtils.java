/*
 * Reads the channel through PackageManager because manifest meta-data is only filled into
 * ApplicationInfo when GET_META_DATA is requested.
 */
package com.ixvivel.libs.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The distribution channel, read from the manifest's UMENG_CHANNEL meta-data ("" without one).
 */
public class ChannelUtils {

    public static String getUmengChanel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // metaData stays null when the manifest declares no meta-data entries at all.
            if (info.metaData != null) {
                return info.metaData.getString("UMENG_CHANNEL", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }
}
