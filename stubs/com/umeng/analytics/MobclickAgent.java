// Stand-in for the Umeng analytics SDK's MobclickAgent, which is not served here: the page
// callbacks are accepted and nothing is reported.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
