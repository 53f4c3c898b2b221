/*
 * Downloads an update APK and installs it. onStartCommand checks storage and the intent extras
 * first, stopping with a toast on any failure. If a file of the expected size is already saved, it
 * launches the installer. Otherwise it starts an UpdateDownloader on a DownloadThread and posts a
 * progress notification, with ProgressTask run every second on a Timer. The downloader calls
 * onDownFinished through the listener, which installs, removes the notification and timer, clears
 * the saved update state and stops. A finish-all broadcast also stops the service.
 */
package com.ixvivel.charmmite.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.ixvivel.charmmite.R;
import com.ixvivel.libs.update.DownFinishedListener;
import com.ixvivel.libs.update.UpdateDownloader;
import com.ixvivel.libs.utils.PreferencesUtil;
import com.ixvivel.libs.utils.SDCardUtil;
import com.ixvivel.libs.utils.ToastUtil;

import java.io.File;
import java.util.Timer;

public class UpdateService extends Service implements DownFinishedListener{

	/**
	 * downloadId serves as both the notification id and the suffix of the "updating" preference
	 * key. apkSize is the expected byte length of the finished file.
	 */
	int downloadId, apkSize;
	String requestUrl, savePath, saveName;
	/**
	 * An animation resource, used as the notification icon.
	 */
	int animResId = R.anim.anim_app_download;
	/**
	 * At most one timer is kept; a new start cancels the old one first.
	 */
	Timer progressTimer;
	NotificationManager notificationManager;
	Notification notification;
	PendingIntent contentIntent;
	RemoteViews notificationView;
	UpdateDownloader downloader;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered here and unregistered in onDestroy, so it lives as long as the service.
		registerReceiver(finishReceiver, new IntentFilter(
				"intent_action_finish_all"));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		// Guarded because unregistering a receiver that is not registered throws.
		try {
			unregisterReceiver(finishReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each failed check shows a toast, stops the service and returns without starting a
		// download.
		if (!SDCardUtil.isSDCardAvailable()) {
			ToastUtil.showToastShort(getApplicationContext(), "内存卡不可用");
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		if (intent == null) {
			ToastUtil.showToastShort(getApplicationContext(), "下载错误");
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		if (intent.getExtras() == null) {
			ToastUtil.showToastShort(getApplicationContext(), "下载错误");
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		Bundle bundle = intent.getExtras();
		requestUrl = bundle.getString("requestUrl");
		downloadId = bundle.getInt("downloadid");
		savePath = bundle.getString("savePath");
		saveName = bundle.getString("saveName");
		apkSize = bundle.getInt("apkSize");
		if (requestUrl == null || savePath == null || saveName == null) {
			ToastUtil.showToastShort(getApplicationContext(), "下载错误");
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		boolean apkExists = false;
		File apkFile = new File(savePath, saveName);
		// Only an exact size match counts as complete. For example, apkSize 5,000,000 with a
		// 5,000,000-byte file installs at once, while a 3,000,000-byte partial file goes on to
		// download.
		if (apkFile.exists() && (apkSize == apkFile.length())) {
			apkExists = true;
		}
		if (apkExists) {
			Intent installIntent = new Intent();
			installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			installIntent.setAction(Intent.ACTION_VIEW);
			installIntent.setDataAndType(Uri.fromFile(apkFile),
					"application/vnd.android.package-archive");
			startActivity(installIntent);
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
		downloader = new UpdateDownloader(downloadId, requestUrl, savePath, savePath, saveName);
		downloader.registerDownFinishedListener(this);
		// The thread is started before the notification is built, so the download may already be
		// running when it appears.
		new DownloadThread(this).start();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = animResId;
		notification.when = System.currentTimeMillis();
		// With downloadId 3 this reads "updating3". A true value picks the resume ticker text;
		// false picks the start text.
		if (PreferencesUtil.make(getApplicationContext()).getBooleanData(
				"updating" + downloadId, false)) {
			notification.tickerText = "继续下载新版本";
		} else {
			notification.tickerText = "开始下载新版本";
		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Wraps an empty Intent, so the notification has a content intent but no target screen.
		contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
				new Intent(), 0);
		notificationView = new RemoteViews(getPackageName(),
				R.layout.notification_app_download);
		notificationView.setTextViewText(R.id.notificationTitle, "下载:"
				+ saveName);
		notificationView.setTextViewText(R.id.notificationPercent, "0%");
		// The bar uses a 0–100 scale starting at 0, matching the "0%" label.
		notificationView.setProgressBar(R.id.notificationProgress, 100, 0,
				false);
		notification.contentView = notificationView;
		notification.contentIntent = contentIntent;
		// Posted under downloadId, so onDownFinished can cancel the same notification.
		notificationManager.notify(downloadId, notification);
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		progressTimer = new Timer();
		// First run with no delay, then every 1,000 ms until cancelled.
		progressTimer.schedule(new ProgressTask(this), 0, 1000);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDownFinished() {
		// Installs the file at the same savePath/saveName the downloader was given.
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(savePath, saveName)),
				"application/vnd.android.package-archive");
		startActivity(intent);
		if (notificationManager != null) {
			notificationManager.cancel(downloadId);
		}
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		// Clearing the resume flag and the saved url, path and name makes a later update start
		// fresh rather than resume.
		PreferencesUtil.make(getApplicationContext()).setBooleanData(
				"updating" + downloadId, false);
		PreferencesUtil.make(getApplicationContext()).setStringData("update_url", "");
		PreferencesUtil.make(getApplicationContext()).setStringData("update_path", "");
		PreferencesUtil.make(getApplicationContext()).setStringData("update_name", "");
		stopSelf();
	}
	
	/**
	 * Stops the service when "intent_action_finish_all" is broadcast. onDestroy then cancels the
	 * timer and unregisters this receiver.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			stopSelf();
		}
	};
}
