package com.ixvivel.libs.utils;

/**
 * Drops repeated clicks.
 */
public class ClickUtils {

    /**
     * Shared by every caller, so a click anywhere blocks clicks everywhere for the interval.
     */
    private static long lastClickTime;

    /** True when the previous accepted click was less than interval ms ago. */
    public static boolean invalidClickInterval(long interval) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < interval) {
            return true;
        }
        // Only accepted clicks move the time.
        lastClickTime = now;
        return false;
    }
}
