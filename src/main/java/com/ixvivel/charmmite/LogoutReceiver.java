/*
 * Sends the user from the main screen back to the loading screen when the logout broadcast
 * arrives.
 */
package com.ixvivel.charmmite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Logout (intent_action_login_out_charmmite): leaves the main screen for the login screen.
 */
class LogoutReceiver extends BroadcastReceiver {

    private final MainActivity activity;

    LogoutReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // logoutAccount clears isLogin before broadcasting, so the loading screen offers the login
        // buttons.
        activity.startActivity(new Intent(activity, LoadingActivity.class));
        activity.finish();
    }
}
