package com.ixvivel.libs.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A stable id for this installation: the system's ANDROID_ID, or else a random id made once and
 * kept in the preferences.
 */
public class DeviceUtils {

    public static String getDeviceUniqueId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null or empty. The fallback id then lives in preferences and is lost
        // when app data is cleared.
        if (TextUtils.isEmpty(id)) {
            PreferencesUtil preferences = PreferencesUtil.make(context);
            id = preferences.getStringData("device_uuid", null);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                // Saved so that later calls return the same id.
                preferences.setStringData("device_uuid", id);
            }
        }
        return id;
    }
}
