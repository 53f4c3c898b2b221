package com.ixvivel.charmmite.config;

/**
 * Fixed ids of the third-party services the app registers with.
 */
public class Constants {

    /** The app id registered with the QQ open platform. */
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
}
