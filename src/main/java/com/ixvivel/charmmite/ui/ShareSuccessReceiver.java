package com.ixvivel.charmmite.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * The web tab's action_share_success_for_charmmite: as APPWebActivity's receiver, a share whose
 * callback_type is give_coins is reported with its content_type for the reward. The share's
 * callback_type and content_type come from the page's share call (JsMessageHandler keeps them).
 */
final class ShareSuccessReceiver extends BroadcastReceiver {
    private final WebFragment fragment;

    ShareSuccessReceiver(WebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The cast requires the fragment's jsHandler to be a JsMessageHandler; anything else
        // throws ClassCastException on the first broadcast.
        JsMessageHandler js = (JsMessageHandler) fragment.jsHandler;
        // Constant-first equals tolerates a null callbackType. A null or empty contentType skips
        // the report.
        if ("give_coins".equals(js.callbackType) && !TextUtils.isEmpty(js.contentType)) {
            fragment.shareReport(js.contentType);
        }
    }
}
