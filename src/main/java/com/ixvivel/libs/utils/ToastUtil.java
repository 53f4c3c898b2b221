package com.ixvivel.libs.utils;

import android.content.Context;
import android.widget.Toast;

import com.ixvivel.libs.views.supertoast.SuperToast;

/**
 * Short and long toasts; they go through SuperToast so that leaving the app withdraws them.
 */
public class ToastUtil {

    public static void showToastShort(Context context, String msg) {
        // Durations are Toast's own constants, handed to SuperToast unchanged.
        SuperToast.show(context, msg, Toast.LENGTH_SHORT, 0);
    }

    public static void showToastLong(Context context, String msg) {
        SuperToast.show(context, msg, Toast.LENGTH_LONG, 0);
    }
}
