package com.ixvivel.charmmite;

import android.view.View;

import com.ixvivel.charmmite.ui.MainRouter;

/**
 * Runs when the loading screen's wait is over: a logged-in user goes on to the main screen (the msg
 * tab when asked for), anyone else gets the login buttons faded in. Either way the daily version
 * check and the common-settings load start here.
 */
class LoadingTimeoutTask implements Runnable {

    private final LoadingActivity activity;

    LoadingTimeoutTask(LoadingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The screen may already be gone, e.g. a login finished it during the wait.
        if (activity.isFinishing()) {
            return;
        }
        // Both start before the branch, so they also run when the screen finishes right after.
        activity.checkNewVersion();
        activity.startCommonSettingService();
        if (activity.app.isLogin) {
            // showMessageFragment picks -1 (the msg tab) over 0.
            MainRouter.toMain(activity, activity.showMessageFragment ? -1 : 0);
            activity.finish();
        } else {
            activity.wechatLoginView.setVisibility(View.VISIBLE);
            activity.phoneLoginView.setVisibility(View.VISIBLE);
            activity.alphaAnimation(activity.wechatLoginView);
            activity.alphaAnimation(activity.phoneLoginView);
        }
    }
}
