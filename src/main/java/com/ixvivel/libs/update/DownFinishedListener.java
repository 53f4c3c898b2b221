package com.ixvivel.libs.update;

/**
 * Told by UpdateDownloader, on the main thread, once the whole file is in place.
 */
public interface DownFinishedListener {
	/**
	 * Called only after a complete download; failures never reach it and show only through
	 * isFailed().
	 */
	void onDownFinished();
}
