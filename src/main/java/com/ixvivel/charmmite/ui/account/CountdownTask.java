package com.ixvivel.charmmite.ui.account;

import java.util.TimerTask;

/**
 * Timer tick of the verification-code countdown: hands each tick to the UI thread.
 */
class CountdownTask extends TimerTask {

	private final PhoneLoginActivity activity;
	private final CountdownCallback callback;

	CountdownTask(PhoneLoginActivity activity, CountdownCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void run() {
		// TimerTask runs on the timer's background thread, and the button may be touched only on
		// the UI thread.
		activity.runOnUiThread(callback);
	}
}
