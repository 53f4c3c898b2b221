/*
 * Captures widthPixels when built; getInstance builds anew each call, so callers get the width for
 * the current configuration.
 */
package com.ixvivel.libs.utils;

import android.content.Context;

/**
 * Size of the screen in pixels.
 */
public class ScreenInfo {

    public final int screenWidth;

    private ScreenInfo(Context context) {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public static ScreenInfo getInstance(Context context) {
        return new ScreenInfo(context);
    }
}
