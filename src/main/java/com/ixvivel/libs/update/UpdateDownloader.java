package com.ixvivel.libs.update;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads requestUrl into savePath/saveName. The bytes go first to saveName + ".tmp" under
 * tempPath; a download broken off continues from that file's length with a Range request, and
 * the file is moved into place only when complete. Progress is read with getPercent(); the
 * finished listener is called on the main thread.
 */
public class UpdateDownloader {
	private final int downloadId;
	private final String requestUrl, tempPath, savePath, saveName;
	private DownFinishedListener listener;
	/**
	 * total stays -1 until a reply gives its length. Other threads read these through getPercent,
	 * isFinished and isFailed, hence volatile.
	 */
	private volatile long downloaded, total = -1;
	private volatile boolean finished, failed;

	public UpdateDownloader(int downloadId, String requestUrl, String tempPath,
			String savePath, String saveName) {
		this.downloadId = downloadId;
		this.requestUrl = requestUrl;
		this.tempPath = tempPath;
		this.savePath = savePath;
		this.saveName = saveName;
	}

	public void registerDownFinishedListener(DownFinishedListener listener) {
		this.listener = listener;
	}

	/** 0 to 100; 0 while the size is not known yet. */
	public int getPercent() {
		if (finished)
			return 100;
		if (total <= 0)
			return 0;
		return (int) (downloaded * 100 / total);
	}

	public boolean isFinished() {
		return finished;
	}

	public boolean isFailed() {
		return failed;
	}

	/** Runs the download on the calling thread (not the main thread). */
	public void download() {
		File dir = new File(tempPath);
		dir.mkdirs();
		new File(savePath).mkdirs();
		File temp = new File(dir, saveName + ".tmp");
		HttpURLConnection conn = null;
		try {
			// Bytes already in the temp file are kept and not fetched again; 0 means a fresh
			// download.
			long start = temp.exists() ? temp.length() : 0;
			conn = (HttpURLConnection) new URL(requestUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (start > 0)
				conn.setRequestProperty("Range", "bytes=" + start + "-");
			int code = conn.getResponseCode();
			// A 200 answer to a Range request means the server ignored the range.
			if (code == HttpURLConnection.HTTP_OK) {
				start = 0; // the server sends the whole file
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				failed = true;
				return;
			}
			long length = conn.getContentLength();
			// Example: 400 bytes kept and a 600-byte partial reply give total 1000. An unknown
			// length leaves -1, so getPercent stays 0.
			total = length < 0 ? -1 : start + length;
			downloaded = start;
			RandomAccessFile out = new RandomAccessFile(temp, "rw");
			InputStream in = conn.getInputStream();
			try {
				// Cutting the file to start drops bytes past the resume point; after a 200 that is
				// the whole old file.
				out.setLength(start);
				out.seek(start);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					downloaded += n;
				}
			} finally {
				in.close();
				out.close();
			}
			// A short body leaves the temp file in place, so the next call resumes from it. With
			// an unknown size, any length is accepted.
			if (total > 0 && downloaded != total) {
				failed = true;
				return;
			}
			File target = new File(savePath, saveName);
			// The old target is removed first because renameTo can fail while the target exists.
			target.delete();
			if (!temp.renameTo(target)) {
				failed = true;
				return;
			}
			finished = true;
		} catch (Exception e) {
			failed = true;
			return;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		// Reached only on success; every failure returns before this.
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onDownFinished();
				}
			});
		}
	}
}
