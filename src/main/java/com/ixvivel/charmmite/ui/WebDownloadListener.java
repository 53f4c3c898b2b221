package com.ixvivel.charmmite.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Downloads in a page (the in-app browser, the web tab, the video page): the file's address is
 * handed to the system (ACTION_VIEW).
 */
public class WebDownloadListener implements android.webkit.DownloadListener {
	private final Context context;

	public WebDownloadListener(Context context) {
		this.context = context;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
		// No FLAG_ACTIVITY_NEW_TASK is added, so the context must be an Activity. A URL no app can
		// open throws ActivityNotFoundException.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
