package com.ixvivel.charmmite.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * The web tab's twin of APPWebActivity's connectivityReceiver (ConnectivityReceiver): on a
 * connectivity change a page still under 20% is stopped. WebFragment registers it in
 * onCreateView and unregisters it in onDestroyView.
 */
final class TabConnectivityReceiver extends BroadcastReceiver {
    private final WebFragment fragment;

    TabConnectivityReceiver(WebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only connectivity changes count. Below 20% progress the load is stopped; further along
        // it is left to finish.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())
                && fragment.webView.getProgress() < 20) {
            fragment.webView.stopLoading();
        }
    }
}
