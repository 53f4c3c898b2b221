package com.ixvivel.libs.utils;

/**
 * Checks on user input.
 */
public class StringUtil {

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isMobileNO(String mobile) {
        // matches must fit the whole string, so spaces or a +86 prefix fail; null throws.
        return mobile.matches("1\\d{10}");
    }
}
