/*
 * Keeps the msg tab's badge in step with the unread count, which it reads from the application
 * rather than from the intent.
 */
package com.ixvivel.charmmite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Unread-count change (intent_action_message_news_charmmite): the msg tab's badge shows the count,
 * hidden at 0.
 */
class MessageReceiver extends BroadcastReceiver {

    private final MainActivity activity;

    MessageReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no badge view set there is nothing to update.
        if (activity.newMessageBadge == null) {
            return;
        }
        int msgs = activity.application.messageCount;
        // Zero and negative counts both hide the badge; a count of 3 shows "3".
        if (msgs <= 0) {
            activity.newMessageBadge.setVisibility(View.GONE);
        } else {
            activity.newMessageBadge.setVisibility(View.VISIBLE);
            activity.newMessageBadge.setText(String.valueOf(msgs));
        }
    }
}
