/*
 * Static helpers that build the intents for the login screen, the main screen at a given tab, and
 * the in-app web page; the two helpers taking an Activity also play the left-push transition.
 */
package com.ixvivel.charmmite.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixvivel.charmmite.MainActivity;
import com.ixvivel.charmmite.ui.account.PhoneLoginActivity;
import com.ixvivel.libs.utils.AnimUtil;

/**
 * Starts the app's main screens with the extras they read.
 */
public class MainRouter {

    public static void toPhoneLogin(Activity activity) {
        activity.startActivity(new Intent(activity, PhoneLoginActivity.class));
        AnimUtil.pushLeftInAndOut(activity);
    }

    /** tabPosition -1 selects the msg tab. */
    public static void toMain(Activity activity, int tabPosition) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("tabPosition", tabPosition);
        activity.startActivity(intent);
        AnimUtil.pushLeftInAndOut(activity);
    }

    /**
     * Takes any Context, so no transition is played here.
     */
    public static void toAppWebActivity(Context context, String link, String title) {
        Intent intent = new Intent(context, APPWebActivity.class);
        intent.putExtra("link", link);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
}
