/*
 * Wraps the application context's ConnectivityManager; each query asks it for the current active
 * network and treats no active network as unavailable, disconnected or type -1. Each getInstacne
 * call creates a new instance, so nothing is cached between queries.
 */
package com.ixvivel.libs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State of the active network connection.
 */
public class NetworkUtil {

    private final ConnectivityManager connectivityManager;

    private NetworkUtil(Context context) {
        // The application context keeps the instance from holding the caller's Activity.
        connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkUtil getInstacne(Context context) {
        return new NetworkUtil(context);
    }

    public boolean isAvailable() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    public boolean isConnected() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, ...; -1 without a network. */
    public int getType() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }
}
