// Stand-in for the GeTui push SDK's PushManager (com.igexin.sdk), which is not served here.
// initialize() registers the device the way the real service does: it hands the app its client id
// through the GeTui broadcast (action 10002, "clientid") that GeTuiPushReceiver listens for.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    public static final String ACTION = "com.igexin.sdk.action.charmmite";
    public static final int GET_CLIENTID = 10002;

    private static PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /** Makes the client id on the first start of this install and sends it to the app. */
    public void initialize(Context context) {
        SharedPreferences sp = prefs(context);
        String clientId = sp.getString("clientid", null);
        if (clientId == null) {
            // Unlike the real SDK, which gets the id from the GeTui service, this stub makes it
            // locally.
            clientId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("clientid", clientId).apply();
        }
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", GET_CLIENTID);
        intent.putExtra("clientid", clientId);
        context.sendBroadcast(intent);
    }

    /** The client id of this install, or null before the first initialize(). */
    public String getClientid(Context context) {
        return prefs(context).getString("clientid", null);
    }

    // The SDK keeps its own state apart from the app's preferences.
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("igexin_sdk", Context.MODE_PRIVATE);
    }
}
