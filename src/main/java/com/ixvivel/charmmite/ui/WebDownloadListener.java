package com.ixvivel.charmmite.ui;

import android.content.Intent;
import android.net.Uri;

/**
 * Downloads in the in-app browser: the file's address is handed to the system (ACTION_VIEW).
 */
final class WebDownloadListener implements android.webkit.DownloadListener {
	private final APPWebActivity activity;

	WebDownloadListener(APPWebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
