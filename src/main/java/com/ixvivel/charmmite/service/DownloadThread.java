package com.ixvivel.charmmite.service;

import android.os.Handler;
import android.os.Looper;

import com.ixvivel.libs.utils.PreferencesUtil;

/**
 * Runs UpdateService's download off the main thread. Marks the download as under way
 * (updating<id>, so a later start says it continues) until onDownFinished clears it. The mark is
 * set on the main thread, after the service has read the old one for its ticker text.
 */
class DownloadThread extends Thread {
	private final UpdateService service;

	DownloadThread(UpdateService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// Posted rather than written here, so the old updating mark is still readable when the
		// service builds its ticker text. The download below does not wait for this post.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				PreferencesUtil prefs = PreferencesUtil.make(service.getApplicationContext());
				prefs.setBooleanData("updating" + service.downloadId, true);
				prefs.setStringData("update_url", service.requestUrl);
				prefs.setStringData("update_path", service.savePath);
				prefs.setStringData("update_name", service.saveName);
			}
		});
		// Returns only when the download has ended, finished or failed; everything after it runs
		// on this worker thread.
		service.downloader.download();
		// where the download ended (100% or failed), without waiting for the next tick; the
		// service starts this thread before its notification and timer exist
		if (service.progressTimer != null)
			new ProgressTask(service).run();
	}
}
