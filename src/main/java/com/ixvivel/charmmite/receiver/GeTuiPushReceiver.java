/*
 * Handles broadcasts from the push SDK, switching on the bundle's "action" int. A payload is
 * parsed from JSON into a PushMessage, stored for the logged-in user, and announced in one of two
 * ways. When the app is neither started nor loaded, a notification opens LoadingActivity.
 * Otherwise it plays sound and vibration, possibly with a dialog, at most once per 3 seconds. Both
 * ways raise the unread count in the application object and in preferences, then send two refresh
 * broadcasts. A client-id action saves the id to preferences and, when logged in, starts
 * UpLoadClientidService.
 */
package com.ixvivel.charmmite.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.charmmite.DialogMsgShowActivity;
import com.ixvivel.charmmite.LoadingActivity;
import com.ixvivel.charmmite.MLXCApplication;
import com.ixvivel.charmmite.bean.PushMessage;
import com.ixvivel.charmmite.config.AppSettings;
import com.ixvivel.charmmite.db.MessageStore;
import com.ixvivel.charmmite.service.UpLoadClientidService;
import com.ixvivel.libs.utils.LogUtil;
import com.ixvivel.libs.utils.NotificationUtil;
import com.ixvivel.libs.utils.PreferencesUtil;

public class GeTuiPushReceiver extends BroadcastReceiver {
	/**
	 * Set on the first client-id action seen by this instance, so later ones on the same instance
	 * are ignored.
	 */
	private boolean clientIdReported;
	private MLXCApplication app;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) return;
		app = (MLXCApplication) context.getApplicationContext();
		Bundle bundle = intent.getExtras();
		switch (bundle.getInt("action")) {
		// message payload received
		case 10001:
			byte[] payload = bundle.getByteArray("payload");
			try {
				if (app.isLogin && payload != null) {
					String data = new String(payload);
					PushMessage message = JSONObject.parseObject(data,
							PushMessage.class);
					// The server id is just the local receive time in milliseconds, not a value
					// from the payload.
					message.setServerid(String.valueOf(System
							.currentTimeMillis()));
					message.setUid(app.userInfo.getUid());

					LogUtil.d("GetuiSdk", "receiver payload : " + data);

					MessageStore.getInstance(context.getApplicationContext())
							.insert(message);
					String title = message.getTitle();
					if (TextUtils.isEmpty(title))
						title = "你有一条新消息";
					// Only when both flags are false is a tappable notification posted. The extra
					// "showMessageFrag" asks LoadingActivity to open on the messages view.
					if (!app.appStarted && !app.loaded) {
						Intent i = new Intent(context, LoadingActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.putExtra("showMessageFrag", true);
						NotificationUtil.getInstance(context).sendNotity(i, "深山果农", title);
						app.messageCount = app.messageCount + 1;
						PreferencesUtil.make(context).setIntData("messageNews",
								app.messageCount);
					} else {
						if (AppSettings.soundAndVibrateOnly) {
							NotificationUtil.getInstance(context)
									.sendNotityOnlySoundAndVibrate();
						} else {
							// Throttle: with a last alert at 10,000 ms and now at 12,500 ms, the
							// gap is 2,500 ms, so no alert is shown. The stored default of 0 lets
							// the first message through. The unread count below still increases
							// when the alert is skipped.
							if (System.currentTimeMillis()
									- PreferencesUtil.make(context).getLongData(
											"showNotifityTime", 0) >= 3000) {
								// The dialog needs the app to be loaded. Sound and vibration play
								// either way once the throttle passes.
								if (app.loaded) {
									Intent i = new Intent(context,
											DialogMsgShowActivity.class);
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									i.putExtra("type", message.getType());
									i.putExtra("msg", title);
									i.putExtra("link", message.getLink());
									context.startActivity(i);
								}
								NotificationUtil.getInstance(context)
										.sendNotityOnlySoundAndVibrate();
								PreferencesUtil.make(context).setLongData("showNotifityTime",
										System.currentTimeMillis());
							}
						}
						app.messageCount = app.messageCount + 1;
						PreferencesUtil.make(context).setIntData("messageNews",
								app.messageCount);
					}
					// Sent for every stored message, whichever alert branch ran.
					context.sendBroadcast(new Intent(
							"intent_action_message_news_charmmite"));
					context.sendBroadcast(new Intent(
							"intent_action_refresh_news_charmmite"));
				}
			} catch (Exception e) {
				// Any exception while parsing, storing or alerting drops this message; it is only
				// logged.
				LogUtil.e("GetuiSdk", "push message lost: " + e);
			}
			break;
		// client id assigned
		case 10002:
			if (!clientIdReported) {
				clientIdReported = true;
				if (app.isLogin) {
					context.startService(new Intent(context,
							UpLoadClientidService.class));
				}
				// The id is saved even when not logged in. UpLoadClientidService reads this
				// preference and falls back to the push SDK when it is empty.
				PreferencesUtil.make(context).setStringData("clientid",
						bundle.getString("clientid"));
			}
			break;
		default:
			break;
		}
	}
}
