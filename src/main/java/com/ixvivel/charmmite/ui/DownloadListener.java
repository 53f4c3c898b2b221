package com.ixvivel.charmmite.ui;

import android.content.Intent;
import android.net.Uri;

/**
 * Downloads in the web tab: the file's address is handed to the system (ACTION_VIEW).
 */
final class DownloadListener implements android.webkit.DownloadListener {
    private final WebFragment fragment;

    DownloadListener(WebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
