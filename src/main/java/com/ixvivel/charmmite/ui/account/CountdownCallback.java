package com.ixvivel.charmmite.ui.account;

import com.ixvivel.charmmite.R;

/**
 * One countdown tick on the UI thread: the code button shows the seconds left; at 0 (also set by a
 * failed code request) the button gets its text back, is enabled again and the timer stops.
 */
class CountdownCallback implements Runnable {

	private final PhoneLoginActivity activity;

	CountdownCallback(PhoneLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// The value is shown before it is decremented. A start of 60 shows 60 down to 1, and the
		// tick after 1 resets the button.
		if (activity.countdownSeconds > 0) {
			activity.getCodeButton.setText(activity.getString(R.string.login_countdown, activity.countdownSeconds));
			activity.countdownSeconds--;
		} else {
			activity.getCodeButton.setText(R.string.login_get_code);
			activity.getCodeButton.setEnabled(true);
			activity.counting = false;
			// Stops further ticks, and counting is cleared along with it.
			activity.countDownTimer.cancel();
		}
	}
}
