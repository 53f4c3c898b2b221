package com.ixvivel.charmmite.config;

/**
 * App-wide switches.
 */
public class AppSettings {

    /** When set, a pushed message while the app runs only sounds and vibrates (no dialog, no count). */
    public static boolean soundAndVibrateOnly = false;
}
