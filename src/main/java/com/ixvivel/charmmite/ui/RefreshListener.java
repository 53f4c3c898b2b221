package com.ixvivel.charmmite.ui;

import android.webkit.WebView;

import com.ixvivel.libs.views.pullableview.PullToRefreshLayout;

/**
 * Pull to refresh of the in-app browser and the web tab: reloads the page; the page's
 * onPageFinished ends the refresh (refreshFinish).
 */
final class RefreshListener implements PullToRefreshLayout.OnRefreshListener {
    private final WebView webView;

    /**
     * The WebView is read once, here. Build the listener only after webView is assigned, or
     * onRefresh dereferences null.
     */
    RefreshListener(APPWebActivity activity) {
        webView = activity.webView;
    }

    RefreshListener(WebFragment fragment) {
        webView = fragment.webView;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        webView.reload();
    }
}
