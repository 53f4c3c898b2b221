package com.ixvivel.charmmite.service;

import com.ixvivel.charmmite.R;
import com.ixvivel.libs.update.UpdateDownloader;

import java.util.TimerTask;

/**
 * Each second puts the download's percent into UpdateService's notification. Stops the timer
 * when the download is done (onDownFinished removes the notification) or has failed.
 */
class ProgressTask extends TimerTask {
	private final UpdateService service;

	ProgressTask(UpdateService service) {
		this.service = service;
	}

	@Override
	public void run() {
		UpdateDownloader downloader = service.downloader;
		// The percent is drawn before the end checks, so the last tick shows the final value.
		int percent = downloader.getPercent();
		service.notificationView.setTextViewText(R.id.notificationPercent, percent + "%");
		service.notificationView.setProgressBar(R.id.notificationProgress, 100, percent, false);
		// A finished download is not posted again, since onDownFinished removes the notification.
		if (downloader.isFinished()) {
			service.progressTimer.cancel();
			return;
		}
		// On failure the notification stays, showing the failure text, and the service stops.
		if (downloader.isFailed()) {
			service.notificationView.setTextViewText(R.id.notificationPercent, "下载失败");
			service.notificationManager.notify(service.downloadId, service.notification);
			service.progressTimer.cancel();
			service.stopSelf();
			return;
		}
		service.notificationManager.notify(service.downloadId, service.notification);
	}
}
