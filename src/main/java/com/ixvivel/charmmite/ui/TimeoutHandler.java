package com.ixvivel.charmmite.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * The web tab's load timeout (sent 30 s after a page starts, removed once it is past 60%):
 * as APPWebActivity's loadTimeoutHandler, a page still under 20% is stopped, otherwise the
 * error view replaces it.
 */
final class TimeoutHandler extends Handler {
    private final WebFragment fragment;

    TimeoutHandler(WebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Set before either branch, so a stopped early load also counts as an error shown.
        fragment.errorShown = true;
        // Under 20% the load is only stopped: the error view stays hidden and the page stays
        // visible.
        if (fragment.webView.getProgress() < 20) {
            fragment.webView.stopLoading();
            return;
        }
        fragment.errorLayout.setVisibility(View.VISIBLE);
        fragment.webView.setVisibility(View.GONE);
    }
}
