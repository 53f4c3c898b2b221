/*
 * Converts dp to pixels; the added 0.5f makes a later int cast round, e.g. 3dp at density 1.5
 * gives 5.0.
 */
package com.ixvivel.libs.utils;

import android.content.Context;

/**
 * dp to pixel conversion.
 */
public class DensityUtils {

    public static float dip2px(Context context, float dpValue) {
        return dpValue * context.getResources().getDisplayMetrics().density + 0.5f;
    }
}
