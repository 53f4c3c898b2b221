package com.ixvivel.charmmite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * intent_action_show_msg_fragment_charmmite: selects the msg tab as a tap on it would.
 */
class ShowMsgReceiver extends BroadcastReceiver {

    private final MainActivity activity;

    ShowMsgReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays -1 when no tab links to msg, and the broadcast is then ignored.
        int position = -1;
        // With several msg entries the last one wins, as in MainActivity.initViews.
        for (int i = 0; i < activity.navigatorItems.size(); i++) {
            if ("msg".equals(activity.navigatorItems.get(i).getLink())) {
                position = i;
            }
        }
        if (position != -1) {
            // Handled as a tap on the tab, with a null view.
            activity.onBottomNavigatorViewItemClick(position, null);
        }
    }
}
